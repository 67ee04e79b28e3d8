package com.talterix.platform.util;

import com.talterix.platform.net.http.HttpManager;
import com.talterix.platform.net.http.HttpRequest;
import com.talterix.platform.net.http.HttpResponse;
import com.talterix.platform.util.filter.FileNameFilter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;

public class FileUtil
{

    private FileUtil()
    {
    }
    
    // 1x1 pixel GIF image
    public static final byte[] OnePixelGif =  { 71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, -1, -1, -1, -1, -1,
            33, -7, 4, 0, 7, 0, -1, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59 };
    // 换算基数
    public static final int OneKB = 1024;
    public static final int OneMB = OneKB * OneKB;
    /**
     * OneGB is 1073741824, which still fits in an int; one more factor of 1024 would overflow.
     */
    public static final int OneGB = OneMB * OneKB;
    
    /**
     * 判断文件是否为 FLASH 文件
     * @param filename
     * @return
     */
    public static final boolean isFlash(String filename){
        // The comparison ignores case, so "X.SWF" also counts as Flash; a name without a dot has
        // extension "" and never matches.
        return StringUtil.isSameIgnoreCase("swf", getFileExtName(filename));
    }
    
    /**
     * 判断文件是否为图片文件
     * @param filename
     * @return
     */
    public static final boolean isImage(String filename){
        // Only the extension is checked, not the file content, and it is compared without regard
        // to case.
        String extName = getFileExtName(filename);
        if ( StringUtil.isSameIgnoreCase("bmp", extName) 
                || StringUtil.isSameIgnoreCase("gif", extName)
                || StringUtil.isSameIgnoreCase("jpg", extName)
                || StringUtil.isSameIgnoreCase("jpeg", extName)
                || StringUtil.isSameIgnoreCase("png", extName)){
            return true;
        }else{
            return false;
        }
    }
    

    /**
     * 文件是否存在
     * @param path 文件路径
     * @return
     *        true :存在
     *        false:不存在
     */
    public static final boolean isExist(String path){
        return isExist(new File(path));
    }

    /**
     * 文件是否存在
     * @param file 文件对象
     * @return
     *        true :存在
     *        false:不存在
     */
    public static final boolean isExist(File file){
        if ( file != null ){
            // Existence alone is checked, so a directory also returns true here.
            return file.exists();    //if file exists return TRUE nor return FALSE
        }else{
            return false;            //if file is null , return false
        }
    }

    /**
     * 文件夹是否存在
     * @param path 文件路径
     * @return
     *        true :存在
     *        false:不存在
     */
    public static final boolean isFolderExist(String path){ 
        return isFolderExist(new File(path));
    }
    
    /**
     * 文件夹是否存在
     * @param folder 文件夹对象
     * @return
     *        true :存在
     *        false:不存在
     */
    public static final boolean isFolderExist(File folder){
        // Unlike isExist(File), this dereferences the argument directly, so a null folder is not
        // turned into false.
        if ( folder.exists() && folder.isDirectory() ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 文件是否存在
     *
     * @param path 文件路径
     * @return
     *        true :存在
     *        false:不存在
     */
    public static final boolean isFileExist(String path){
        return isFileExist(new File(path));
    }

    /**
     * 文件是否存在
     *
     * @param file 文件对象
     * @return
     *        true :存在
     *        false:不存在
     */
    public static final boolean isFileExist(File file){
        if ( file.exists() && file.isFile() ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 转换成规范文件夹目录以"/"结尾
     * @param realpath
     * @return
     */
    public static final String formatFolderPath(String realpath){
        // Empty input returns null rather than "/", so callers must handle null.
        if ( StringUtil.isEmpty(realpath) ){
            return null;
        }
        // Backslashes become forward slashes before the trailing check, so "c:\a\" becomes "c:/a/"
        // with no extra slash added.
        realpath = realpath.replace('\\', '/');
        if ( !realpath.endsWith("/") ){
            realpath = realpath + "/";
        }
        return realpath;
    }

    /**
     * 转换成规范的文件路径
     * @param realpath
     * @return
     */
    public static final String formatFilePath(String realpath){
        if ( StringUtil.isEmpty(realpath) ){
            return null;
        }
        realpath = realpath.replace('\\', '/');
        return realpath;
    }

    /**
     * 通过文件路径 获取文件对象
     * @param path
     * @return
     */
    public static final File getFile(String path){
        return new File(path);
    }

    /**
     * 通过文件路径 获取文件字节大小
     * @param path
     * @return
     */
    public static final int getFileSize(String path) throws IOException{
        FileInputStream fis = new FileInputStream ( new File( path ) );
        int size = fis.available( );  //get file size(bytes)
        // available() is taken as the file size here; the value is an int, so this is not meant
        // for files of 2 GB or more.
        fis.close();
        return size ;
    }

    /**
     * 获取字节数组实体对象的大小（字节数 * 1000 / 1024）
     * @param ary
     * @return
     */
    public static final int getFileSize(byte[] ary){
        if ( ary == null ){
            throw new IllegalArgumentException("文件数组不能为  NULL ！");
        }
        // Integer division truncates the result: 2048 bytes gives 2048*1000/1024 = 2000, and 100
        // bytes gives 97. The product is a long, so large arrays do not overflow it.
        return (int) (ary.length * 1000L/FileUtil.OneKB);
    }

    /**
     * 由包含文件路径的文件名称获取文件夹路径，如果只输入路径不输入文件名
     * 则原样输出路径
     * @param path
     * @return
     */
    public static final String getFolderPath(String path){
        if ( StringUtil.isEmpty(path) ){
            return null;
        }
        path = path.replace("\\", "/");
        if ( path.lastIndexOf("/") > -1 ){
            // The trailing "/" is kept: "a/b/c.txt" gives "a/b/". A path already ending in "/"
            // comes back unchanged.
            return path.substring(0, path.lastIndexOf("/") + 1 );   //包括 / 分隔符
        }else{
            return path;
        }
    }

    /**
     * 由类文件对象获取类文件的完整路径（未实现，始终返回 null）
     * @param clazz
     * @return
     */
    public static final String getFolderPath(Class clazz){
        return null;
    }

    /**
     * 由包含文件路径的文件名称获取文件名，如果只输入路径不输入文件名
     * 则原样输出路径
     * @param path
     * @return
     */
    public static final String getFileName(String path){
        if ( StringUtil.isEmpty(path) ){
            // Empty input gives "" here, whereas getFolderPath returns null for the same input.
            return "";
        }
        path = path.replace("\\", "/");
        if ( path.lastIndexOf("/") > -1 ){
            // A path ending in "/" yields "" because nothing follows the last separator.
            return path.substring(path.lastIndexOf("/") + 1 );   //不包括 / 分隔符
        }else{
            return path;
        }
    }

    /**
     * 获取文件的主名称
     * @param path
     * @return
     */
    public static final String getFileMainName(String path)
    {
        path = getFileName(path);
        if ( path.lastIndexOf(".") > -1 ){
            // The cut is at the first dot, not the last: "a.tar.gz" gives "a", while
            // getFileExtName gives "gz" for the same name.
            return path.substring(0 , path.indexOf(".") );
        }else{
            return path;
        }
    }

    
    /**
     * @describe 换取文件扩展名
     * @param path 文件路径
     * @return 扩展名
     */
    public static final String getFileExtName(String path)
    {
        path = getFileName(path);
        if ( path.lastIndexOf(".") > -1 ){
            // Only the text after the last dot counts, so "a.tar.gz" yields "gz", and a name
            // ending in a dot yields "".
            return path.substring( path.lastIndexOf(".")  + 1);
        }else{
            return "";
        }
    }

    /**
     *由系统时间生成文件名称
     */
    public static final String generateFileName() {
        // The name is nanoTime as decimal digits; it has no extension and is unique only as far as
        // nanoTime values differ between calls.
        return String.valueOf(System.nanoTime());
    }

    /**
     * 获取文件夹中文件的名称列表
     * @param path 文件路径
     *
     * @return  list:
     *            null -> path not dir Name.
     */
    public static final List getFileNameInList(String path){
        // With an empty extension array, the overload below lists every file without a filter.
        return getFileNameInList(path, new String[0]);  //传空数组，在下面方法中完成实例化和长度检查
    }

    /**
     * 获取文件夹中文件的名称列表
     * @param path  文件路径
     * @param extension 文件扩展名
     *
     * @return  list:
     *            null -> path not dir Name.
     */
    public static final List<String> getFileNameInList(String path, String extension){

        return getFileNameInList(path, new String[]{extension});
    }



    /**
     * 获取文件夹中文件的名称列表
     * @param path  文件路径
     * @param aryExtName 文件扩展名
     *
     * @return  list:
     *            null -> path not dir Name.
     */
    public static final List<String> getFileNameInList(String path, String[] aryExtName){
        List<String> list = null;
        File file = new File( path );
        File[] ary = null;

        // A path that is not a directory, including one that does not exist, returns null rather
        // than an empty list.
        if ( file.isDirectory() ){
            list = new ArrayList<String>();

            if ( !StringUtil.isEmpty(aryExtName) ){
                ary = file.listFiles( FileNameFilter.getExtensionNameFilter(aryExtName) );
            }else{
                ary = file.listFiles();
            }

            // StringUtil.size guards the loop against listFiles returning null.
            for ( int i=0; i<StringUtil.size( ary ); i++ ) {
                // Subdirectories are skipped, so only plain file names go into the list.
                if ( ary[i].isFile() ){
                    list.add(ary[i].getName());
                }
            }
        }
        return list;
    }


    /**
     * 获取文件夹中文件夹的名称列表
     * @param path  文件路径
     *
     * @return  list:
     *            null -> path not dir Name.
     */
    public static final List<String> getFolderNameInList(String path){
        List<String> list = null;
        File file = new File( path );
        File[] ary = null;

        if ( file.isDirectory() ){
            list = new ArrayList<String>();
            ary = file.listFiles( );

            for ( int i=0; i<StringUtil.size(ary); i++ ){
                if ( ary[i].isDirectory() ){    //过滤文件夹
                    list.add(ary[i].getName());
                }
            }
        }
        return list;
    }


    /**
     * 重命名文件
     * @param srcPath 原始文件路径
     * @param aimPath  目标文件路径
     * @throws IOException .
     */
    public static final void renameFile(String srcPath, String aimPath) throws IOException{
        File srcFile = new File(srcPath);
        if ( !srcFile.exists() ){
            throw new IOException("原始文件不存在："+srcPath );
        }
        File aimFile = new File(aimPath);
        // An existing target is refused before renaming, so nothing is overwritten. The renameTo
        // result is not checked, so a failed rename passes silently.
        if (  aimFile.exists() ){
            throw new IOException("目标文件已存在："+aimPath );
        }
        srcFile.renameTo(aimFile);
    }

    /**
     * 重命名文件夹
     * @param srcPath 原始文件夹路径
     * @param aimPath  目标文件夹路径
     * @throws IOException .
     */
    public static final void renameFolder(String srcPath,String aimPath) throws IOException{
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            throw new IOException("原始文件夹不存在："+srcPath );
        }
        File aimFile=new File(aimPath);
        if (aimFile.exists()) {
            throw new IOException("目标文件夹已存在："+aimPath );
        }
        srcFile.renameTo(aimFile);
    }

    //-------------------------------------------------------------------------

    /**
     * 获取文件夹中文件列表
     * @param path 文件路径
     *
     * @return  list:
     *            null -> path not dir Name.
     */
    public static final List getFileInList(String path){
        // With a null ext, the overload below lists every file.
        return getFileInList(path, null);  //传 null，表示不按扩展名过滤
    }

    /**
     * 获取文件夹中文件列表
     * @param path  文件路径
     * @param ext 文件扩展名
     *
     * @return  list:
     *            null -> path not dir Name.
     */
    public static final List getFileInList(String path, String ext){
        List list = null;
        File file = new File( path );
        File[] ary = null;

        if ( file.isDirectory() ){
            list = new ArrayList();

            if ( !StringUtil.isEmpty(ext) ){
                ary = file.listFiles( FileNameFilter.getExtensionNameFilter(ext) );
            }else{
                ary = file.listFiles();
            }

            for ( int i=0; i<StringUtil.size( ary ); i++ ) {
                if ( ary[i].isFile() ){
                    // File objects are collected here, not names as in getFileNameInList.
                    list.add( ary[i] );
                }
            }
        }
        return list;
    }

    /**
     * 获取文件夹中文件夹列表
     * @param path  文件路径
     *
     * @return  list:
     *            null -> path not dir Name.
     */
    public static final List<File> getFolderInList(String path){
        List<File> list = null;
        File file = new File( path );
        File[] ary = null;

        if ( file.isDirectory() ){
            list = new ArrayList<File>();
            ary = file.listFiles( );

            for ( int i=0; i<StringUtil.size(ary); i++ ){
                if ( ary[i].isDirectory() ){
                    list.add( ary[i] );
                }
            }
        }
        return list;
    }

    /*创建文件 文件夹 --------------Start--------------*/

    public static final void createFile(String realpath) throws IOException{
            File file = new File(realpath);
            if ( !file.exists() ){
                file.createNewFile();
            }
    }

    /**
     *由文件路径 创建文件夹
     */
    public static final void createFolder(String realpath) throws IOException{
        File folder = new File( realpath );
        File parent = null;

        if ( !folder.exists() ) {
            parent = folder.getParentFile();
            // The missing ancestors are created first, so mkdir below only has to make the last
            // level.
            if ( !parent.exists() ){ parent.mkdirs(); }
            folder.mkdir();
        }
    }

    
    public static final void deleteFile(String realpath){
        File file = new File(realpath);
        if (file.exists()) {
            file.delete();
        }
    }
    
    /**
     * 删除文件夹（递归删除）
     * @param realpath 文件夹路径
     */
    public static final void deleteFolder(String realpath){
        deleteFolder(realpath, true);
    }

    /**
     * 删除文件夹
     * @param realpath 文件夹路径
     * @param isDeleteAll 是否递归删除
     */
    public static final void deleteFolder(String realpath, boolean isDeleteAll){
        // The trailing "/" lets child paths be built below as realpath + name.
        if ( !realpath.endsWith("/") ){
            realpath = realpath + "/";
        }
        File folder = new File( realpath );
        File[] aryFile = null;
        if (folder.isDirectory() && folder.exists()) {
            aryFile = folder.listFiles();
            // Without recursion, a non-empty folder keeps its contents, and the delete below is
            // then expected to fail on it.
            if (aryFile.length > 0 && isDeleteAll) {
                for (int i = 0; i < StringUtil.size(aryFile); i++) {
                    if (aryFile[i].isDirectory()) {
                        // Subfolders are always removed fully, whatever isDeleteAll was on the way
                        // in.
                        deleteFolder(realpath + aryFile[i].getName(),true);
                    } else {
                        aryFile[i].delete();
                    }
                }
            }
            // The folder itself is deleted last, after its children are gone.
            folder.delete();
        }
    }

    /*创建文件 文件夹------------- End---------------*/

    /*移动文件 文件夹-----------Start-----------------*/

    //使用 commons-io FileUtils 移动文件 文件夹
    /**
     * 移动文件
     * @param srcFilePath 原始文件路径
     * @param aimFilePath 目标文件路径
     * @throws IOException .
     */
    public static final void moveFile(String srcFilePath, String aimFilePath) throws IOException{
        FileUtils.moveFile(new File(srcFilePath), new File(aimFilePath));
    }

    /**
     * 移动文件到文件夹
     * @param srcFilePath 原始文件路径
     * @param aimFolderPath  目标文件夹路径
     * @throws IOException .
     */
    public static final void moveFileToFolder(String srcFilePath, String aimFolderPath) throws IOException{
        moveFileToFolder(srcFilePath, aimFolderPath, true);
    }

    /**
     * 移动文件到文件夹
     * @param srcFilePath 原始文件路径
     * @param aimFolderPath  目标文件夹路径
     * @param isCreateAimFolder 不存在目标文件夹时是否创建
     * @throws IOException .
     */
    public static final void moveFileToFolder(String srcFilePath, String aimFolderPath,
                                           boolean isCreateAimFolder) throws IOException{
        FileUtils.moveFileToDirectory(new File(srcFilePath), new File(aimFolderPath), isCreateAimFolder);
    }

    /**
     * 移动文件夹
     * @param srcFolderPath 原始文件夹路径
     * @param aimFolderPath 目标文件夹路径
     * @throws IOException .
     */
    public static final void moveFolder(String srcFolderPath, String aimFolderPath) throws IOException{
        moveFolder(srcFolderPath, aimFolderPath, true);
    }
    /**
     * 移动文件夹
     * @param srcFolderPath 原始文件夹路径
     * @param aimFolderPath 目标文件夹路径
     * @param isCreateAimFolder 不存在目标文件夹时是否创建
     * @throws IOException .
     */
    public static final void moveFolder(String srcFolderPath, String aimFolderPath,
                                           boolean isCreateAimFolder) throws IOException{
        FileUtils.moveDirectoryToDirectory(new File(srcFolderPath), new File(aimFolderPath), isCreateAimFolder);
    }

    /*-----------End----------------*/

    /*复制文件和文件夹 URL-------------Start-------------------*/

    /**
     *复制文件
     *可以实现文件创建
     *@param src 文件路径 源文件
     *@param dest 文件路径 目标文件
     *@param isKeepDate 是否保留源文件日期
     */
    public static final void copyFile(String src, String dest, boolean isKeepDate) throws IOException
    {
        FileUtils.copyFile(new File(src), new File(dest), isKeepDate);
    }

    public static final void copyFolder(String srcFolderPath, String aimFolderPath, boolean isKeepDate) throws IOException{
        FileUtils.copyDirectory(new File(srcFolderPath), new File(aimFolderPath), isKeepDate);
    }

    /**
     * 复制网络或本地URL文件到某个文件
     * @param url
     * @param path
     * @throws IOException
     */
    public static final void copyUrlToFile(String url, String path) throws IOException{
        copyUrlToFile(url, new File(path));
    }

    /**
     * 复制网络或本地URL文件到某个文件
     * @param url
     * @param file
     * @throws IOException 
     */
    public static final void copyUrlToFile(String url, File file) throws IOException{
        String content = copyUrlToString(url);
        // The write uses commons-io's default encoding, while the content was decoded with
        // StringUtil.FileEncoding.
        FileUtils.writeStringToFile(file, content);
    }

    /**
     * 复制网络或本地URL文件到某个文件
     * @param url
     * @param path
     * @param charset
     * @throws IOException 
     */
    public static final void copyUrlToFile(String url, String path, String charset) throws IOException{
        String content = copyUrlToString(url);
        writeStringToFile( new File(path), content, charset);
    }

    /**
     * 复制网络或本地URL文件内容转化为字符串返回
     * @param url
     * @return
     * @throws IOException 
     */
    public static final String copyUrlToString(String url) throws IOException{
        return copyUrlToString(url, StringUtil.FileEncoding);
    }

    /**
     * 复制网络或本地URL文件内容转化为字符串返回
     * @param url
     * @param charset
     * @return
     * @throws IOException 
     */
    public static final String copyUrlToString(String url, String charset) throws IOException{
        HttpRequest request = new HttpRequest(url, HttpRequest.Method.Get, charset);
        // A timeout of 0 is set for both the connection and the read.
        request.setConnectionTimeout(0).setReadDataTimeout(0);
        HttpResponse response = HttpManager.send( request );

        // The body is decoded with the same charset that was given to the request.
        return response.getBody(charset);
    }

    //-----------End----------------

    /*读取文件到字符串--------------Start----------------*/

    public static final byte[] readFileToByte(String path) throws IOException{
        return FileUtils.readFileToByteArray(new File(path));
    }
    
    /**
     * 将文件中内容读取为字符串返回
     * @param path 文件路径
     * @return
     * @throws IOException 
     */
    public static final String readFileToString(String path) throws IOException
    {
        return FileUtils.readFileToString(new File(path));
    }
    
    /**
     * 将文件中内容读取为字符串返回
     * @param file 文件对象
     * @return
     * @throws IOException 
     */
    public static final String readFileToString(File file) throws IOException
    {
        return FileUtils.readFileToString(file);
    }

    /**
     * 将文件中内容读取为字符串返回
     * @param file 文件对象
     * @param charset 文件原编码
     * @return
     * @throws IOException 
     */
    public static final String readFileToString(File file, String charset) throws IOException
    {
        return FileUtils.readFileToString(file, charset);
    }

    /**
     * 将文件中内容读取为链表返回
     * @param path 文件路径
     * @return
     * @throws IOException 
     */
    public static final List<String> readFileToList(String path) throws IOException
    {
        return readFileToList(new File(path));
    }

    /**
     * 将文件中内容读取为链表返回
     * @param file 文件对象
     * @return
     * @throws IOException 
     */
    public static final List<String> readFileToList(File file) throws IOException
    {
        return FileUtils.readLines(file);
    }

    /**
     * 将文件中内容读取为链表返回
     * @param file 文件对象
     * @param charset 文件编码
     * @return
     * @throws IOException 
     */
    public static final List<String> readFileToList(File file, String charset) throws IOException
    {
        return FileUtils.readLines(file, charset);
    }

    //---------------End--------------

    /*写字符串到文件-------------Start------------*/

    public static final void writeByteToFile(String path, byte[] aryByte) throws IOException{
        writeByteToFile(new File(path), aryByte);
    }

    public static final void writeByteToFile(File file, byte[] aryByte) throws IOException{
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try{
            // Missing parent directories are created first so that opening the stream does not
            // fail on them.
            if ( !file.getParentFile().exists() ){
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(aryByte);
            bos.flush();
        }finally{
            // A stream that was never opened is still null here. Closing bos also closes fos, so fos
            // is closed a second time.
            if ( bos != null ){
                bos.close();
            }
            if ( fos != null ){
                fos.close();
            }
        }
    }

    /**
     * 写字符串至文件
     * @param path 文件路径
     * @param content 文件内容
     * @throws IOException
     */
    public static final void writeStringToFile(String path, String content) throws IOException{
        writeStringToFile(new File(path), content, StringUtil.FileEncoding);
    }

    /**
     * 写字符串至文件
     * @param path 文件路径
     * @param content 文件内容
     * @param charset 文件编码
     * @throws IOException
     */
    public static final void writeStringToFile(String path, String content, String charset) throws IOException{
        writeStringToFile( new File(path), content, charset);
    }

    /**
     * 写字符串至文件
     * @param file 文件对象
     * @param content 文件内容
     * @throws IOException
     */
    public static final void writeStringToFile(File file, String content) throws IOException{
        FileUtils.writeStringToFile(file, content, StringUtil.FileEncoding);
    }

    /**
     * 写字符串至文件
     * @param file 文件对象
     * @param content 文件内容
     * @param charset 文件编码
     * @throws IOException
     */
    public static final void writeStringToFile(File file, String content, String charset) throws IOException{
        FileUtils.writeStringToFile(file, content, charset);
    }
    /**
     * 写链表中内容到文件
     * (链表一个成员为文件一行)
     * @param path
     * @param list
     */
    public static final void writeListToFile(String path, List list) throws IOException {
        FileUtils.writeLines( new File(path), list);
    }

    /**
     * 写链表中内容到文件
     * @param path
     * @param list
     * @param charset 文件编码
     */
    public static final void writeListToFile(String path, List list, String charset) throws IOException {
        FileUtils.writeLines(new File(path), charset, list);
    }

    /**
     * 写链表中内容至文件
     * @param file
     * @param list
     */
    public static final void writeListToFile(File file, List list) throws IOException {
        FileUtils.writeLines(file, list);
    }

    /**
     * 写链表中内容至文件
     * @param file
     * @param list
     * @param charset 文件编码
     */
    public static final void writeListToFile(File file, List list, String charset) throws IOException {
        FileUtils.writeLines(file, charset, list);
    }

    /**
     * 写链表中内容至文件
     * @param file 文件
     * @param fileCharset 文件编码
     * @param list 内容链表
     * @param lineCharset 链表每个成员后的行结尾字符串
     */
    public static final void writeListToFile(File file, String fileCharset, List list, String lineCharset) throws IOException {
    	FileUtils.writeLines(file, fileCharset, list, lineCharset);
    }

    /**
     * 追加字符串到文件
     * @param path
     * @param content
     * @throws IOException
     */
    public static final void appendStringToFile(String path, String content) throws IOException{
    	 appendStringToFile(new File(path), content, StringUtil.FileEncoding);
    }

    /**
     * 追加字符串到文件
     * @param path
     * @param content
     * @param charset
     * @throws IOException
     */
    public static final void appendStringToFile(String path, String content, String charset) throws IOException{
    	 appendStringToFile(new File(path), content, charset);
    }

    /**
     * 追加字符串到文件
     * @param file
     * @param content
     * @throws IOException
     */
    public static final void appendStringToFile(File file, String content) throws IOException{
    	 appendStringToFile(file, content, StringUtil.FileEncoding);
    }

    /**
     * 追加字符串到文件
     * @param file
     * @param content
     * @param charset
     * @throws IOException
     */
    public static final void appendStringToFile(File file, String content, String charset) throws IOException{
    	// The true argument opens the file in append mode, so existing content is kept.
    	FileWriterWithEncoding fw = new FileWriterWithEncoding(file, charset, true);
    	fw.append(content);
    	// close is reached only when append succeeds.
    	fw.close();
    }
    
    /**
     * 追加链表内容到文件
     * @param path
     * @param list
     * @throws IOException
     */
    public static final void appendListToFile(String path, List list) throws IOException{
        appendListToFile(new File(path), list, StringUtil.FileEncoding);
    }

    /**
     * 追加链表内容到文件
     * @param path
     * @param list
     * @param charset
     * @throws IOException
     */
    public static final void appendListToFile(String path, List list, String charset) throws IOException{
        appendListToFile(new File(path), list, charset);
    }

    /**
     * 追加链表内容到文件
     * @param file
     * @param list
     * @throws IOException
     */
    public static final void appendListToFile(File file, List list) throws IOException{
        appendListToFile(file, list, StringUtil.FileEncoding);
    }

    /**
     * 追加链表内容到文件
     * @param file
     * @param list
     * @param charset
     * @throws IOException
     */
    public static final void appendListToFile(File file, List list, String charset) throws IOException{
        // These checks follow commons-io's own writers: a directory or read-only target is
        // rejected, and missing parents are created, before anything is appended.
        if ( file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("文件  '" + file+ "' 存在但是个文件夹！");
            }
            if (!file.canWrite()) {
                throw new IOException("文件  '" + file+ "' 只读！");
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("文件 '" + file+ "' 无法被创建！");
            }
        }

        FileWriterWithEncoding fw = new FileWriterWithEncoding( file, charset, true);
        Object object = null;
        for ( int i=0; i < StringUtil.size(list); i++ ){
            object = list.get(i);
            // Every element, the last included, gets StringUtil.LineSeperator after it. A null
            // element would throw here.
            fw.append( object.toString() + StringUtil.LineSeperator );
        }
        fw.close();
    }

    //--------------End---------------

    
    public static void main(String[] args) throws Exception
    {
        System.out.println(FileUtil.readFileToString(new File("d:/2.2"), "utf8"));
    }
    

}
