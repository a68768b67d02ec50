/*
 * Resolves Android resource ids by type and name, and loads a Drawable from the app's assets
 * folder.
 */
package com.quadatec.accountauthsdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class MResource {
	
	/**
	 * When isAssetsResource is true, the name lookup is skipped and AssetResource is returned
	 * unchanged.
	 */
	public static int getResoure(Context context, String reourceType, String resourceName, boolean isAssetsResource, int AssetResource){
		if(!isAssetsResource){
			return getIdByName(context, reourceType, resourceName);
		}else{
			return AssetResource;
		}
	}
	
	public static int getIdByName(Context context, String resType, String resName){
		int identifier = 0;
		try {
			// The result is 0, meaning no such resource, when the name is unknown or the lookup
			// throws.
			identifier = context.getResources().getIdentifier(
					resName, resType, context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return identifier;
	}
	
	public static Drawable getAssertDrawable(Context context, String name){
        InputStream is = null;
        Drawable image = null;
        try{
            is = context.getAssets().open(name);
            BitmapDrawable bm = new BitmapDrawable(BitmapFactory.decodeStream(is));
            image = bm;
        }catch(IOException e){
            Log.e("ABC", "Assert中" + name + "不存在");
        }finally{
            if(is != null){
                try{
                    // The stream is closed whether decoding succeeded or not.
                    is.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        // The result is null when the asset cannot be opened.
        return image;
    }
}
