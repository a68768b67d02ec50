/*
 * Plain serializable holder for one film's display fields: image and page URLs, album name, title,
 * description, score, and thumbnail bytes or bitmap.
 */
package com.android.letv.browser.main.film.recommend;

import android.graphics.Bitmap;

import java.io.Serializable;

public class FilmBean implements Serializable{
  
  public String imageUrl;
  public String albumName;
  public String title;
  public String description;
  public String score;
  public String url;
   public byte[] thumb;
   public Bitmap thumbBm;
}
