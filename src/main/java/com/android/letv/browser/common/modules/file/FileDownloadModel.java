/*
 * A LiteOrm entity for the "file_download" table. Each row records a download's url, path, name
 * and an id derived from generateId(url, path). The static helpers query and change these rows
 * through DB.asInstance(), so DB.setup() must have run first. FileDownloadManager calls add() and
 * deleteTaskAndFile() when it starts downloads.
 */
package com.android.letv.browser.common.modules.file;

import android.text.TextUtils;

import com.android.letv.browser.common.modules.database.DB;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.enums.AssignType;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.List;

@Table(value = "file_download")
public class FileDownloadModel {
    /**
     * The auto-increment row key, separate from id. Several rows can share one id because add()
     * does not check for existing rows.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int primary_id;

    @Column(value = "id")
    private int id;

    @Column(value = "name")
    private String name;

    @Column(value = "url")
    private String url;

    @Column(value = "path")
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public static boolean isTaskAlreadyExist(String url, String path){
        int id = FileDownloadUtils.generateId(url, path);
        // Matches on the computed id, so one URL saved under two paths counts as two separate
        // tasks.
        return DB.asInstance().query(new QueryBuilder<FileDownloadModel>(FileDownloadModel.class).whereEquals("id",id)).size()!=0;
    }

    public static boolean isTaskAlreadyExist(String url){
        // Matches on url alone, whatever the path.
        return DB.asInstance().query(new QueryBuilder<FileDownloadModel>(FileDownloadModel.class).whereEquals("url",url)).size()!=0;
    }

    public static boolean isTaskComplete(String url){
        List<FileDownloadModel> list = DB.asInstance().query(new QueryBuilder<FileDownloadModel>(FileDownloadModel.class).whereEquals("url",url));
        // Only the first matching row is checked. The result is true only when the manager's
        // status for that row's id and path equals -3.
        return list!=null&&list.size()!=0&&FileDownloadManager.asInstance().getStatus(list.get(0).id,list.get(0).path)==-3;
    }

    public static void deleteTaskAndFile(String path){
        // The file is deleted first. Then every row with this path is removed, even if deleting
        // the file failed.
        new File(path).delete();
        DB.asInstance().deleteEquals(FileDownloadModel.class,"path",path);
    }

    public static FileDownloadModel add(String url,String path,String name){
        // An empty or null url or path inserts nothing and returns null. A null name is stored as
        // given.
        if(TextUtils.isEmpty(url)||TextUtils.isEmpty(path)) return null;
        int id = FileDownloadUtils.generateId(url, path);
        FileDownloadModel fileDownloadModel = new FileDownloadModel();
        fileDownloadModel.setId(id);
        fileDownloadModel.setName(name);
        fileDownloadModel.setUrl(url);
        fileDownloadModel.setPath(path);
        DB.asInstance().insert(fileDownloadModel);
        return fileDownloadModel;
    }

    public static List<FileDownloadModel> getAllTasks(){
        return DB.asInstance().query(FileDownloadModel.class);
    }
}
