/*
 * Parses a multipart upload request, checks each file against type, size and target-folder rules,
 * and saves files to disk or keeps their bytes in memory, optionally resizing, clipping or
 * watermarking images first. Settings are loaded once into static defaults, then narrowed by
 * special form fields and overridden by request attributes before any file is handled. getInstance
 * builds a fresh manager whose table maps field names to UploadItem results and whose error list
 * records failing fields. When "_CatchError" is set on the request through setCatchError before
 * getInstance, failures are recorded in the manager; otherwise the first failure throws and ends
 * the upload.
 */
package com.talterix.platform.net.upload;

import com.talterix.platform.Platform;
import com.talterix.platform.util.DateUtil;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.ImageUtil;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;
import com.talterix.platform.util.WebUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * <p>Title: 网络上传管理器</p>
 */
public class UploadManager {

    /**
     * Master switch, read once at class load; when false, isEnableUpload returns false whatever
     * the date, time and weekday settings are.
     */
    private static boolean DefaultUploadEnable = NumberUtil.parseBoolean(Platform.getProperty("platform.upload.enable"), true);

    /**
     * Optional date window for uploads; a null value, for example from an absent or unparsable
     * property, leaves that side of the window open.
     */
    private static Date DefaultDateBegin = DateUtil.parseDate(Platform.getProperty("platform.upload.date.begin"));
    private static Date DefaultDateClose = DateUtil.parseDate(Platform.getProperty("platform.upload.date.close"));
    /**
     * Kept as raw strings and parsed on every isEnableUpload call rather than once at class load.
     */
    private static String DefaultTimeBegin = Platform.getProperty("platform.upload.time.begin");
    private static String DefaultTimeClose = Platform.getProperty("platform.upload.time.close");
    /**
     * Allowed weekdays as a string that must contain the day number from DateUtil.getDayOfWeek, so
     * "12345" allows day 3; empty allows every day.
     */
    private static String DefaultWeekday = Platform.getProperty("platform.upload.weekday");
    /**
     * Web-relative root for stored files, always starting and ending with "/" once the static
     * block has run.
     */
    private static String DefaultSavePath;
    private static String DefaultFileType;
    /**
     * Maximum file size in kilobytes; getInstance multiplies it by 1024 to compare against byte
     * counts.
     */
    private static int DefaultFileSize;
    private static boolean DefaultAutoRename;
    private static String DefaultPrefixName;
    private static String DefaultMainName;
    private static String DefaultSuffixName;
    private static String DefaultFolderName;
    /**
     * Selects the date-based subfolder pattern in generateFolderName; the default 2 gives a
     * "yyyyMM" folder.
     */
    private static int DefaultSubFolderStyle;
    private static boolean DefaultAddWatermark;

    /**
     * "0" means no image processing; any other value is a comma list read in getInstance.
     */
    private static String DefaultProcessOrder;

    private static boolean DefaultZoomAppend;

    static {
        // Properties are read here rather than inline so the save path can be normalised right
        // after loading.
        DefaultSavePath = StringUtil.format(Platform.getProperty("platform.upload.savePath"), "/upload/");
        DefaultFileType = StringUtil.format(Platform.getProperty("platform.upload.fileType"), "");
        DefaultFileSize = NumberUtil.parseInt(Platform.getProperty("platform.upload.fileSize"), 1024);
        DefaultAutoRename = NumberUtil.parseBoolean(Platform.getProperty("platform.upload.autoRename"), true);
        DefaultPrefixName = StringUtil.format(Platform.getProperty("platform.upload.prefixName"), "");
        DefaultMainName = StringUtil.format(Platform.getProperty("platform.upload.mainName"), "");
        DefaultSuffixName = StringUtil.format(Platform.getProperty("platform.upload.suffixName"), "");
        DefaultFolderName = StringUtil.format(Platform.getProperty("platform.upload.folderName"), "");
        DefaultSubFolderStyle = NumberUtil.parseInt(Platform.getProperty("platform.upload.subFolderStyle"), 2);
        DefaultAddWatermark = NumberUtil.parseBoolean(Platform.getProperty("platform.upload.addWatermark"), false);

        DefaultProcessOrder = "0";

        DefaultZoomAppend = true;

        // Normalises the root to a leading and a trailing slash, so "upload" becomes "/upload/"
        // and later concatenations need no separator checks.
        if(!DefaultSavePath.startsWith("/")){
            DefaultSavePath = "/" + DefaultSavePath;
        }
        if(!DefaultSavePath.endsWith("/")){
            DefaultSavePath = DefaultSavePath + "/";
        }
    }

    /**
     * Private so that instances come only from getInstance, which fills them from a parsed
     * request.
     */
    private UploadManager() {
    }

    /**
     * Results keyed by form field name; add merges a repeated name into the first item stored
     * under it.
     */
    private HashMap<String, UploadItem> table = new HashMap<String, UploadItem>();

    /**
     * Stays null until the first failing field is recorded, which is what isSuccess tests.
     */
    private List<String> list = null;

    // 是否启用上传功能
    public static boolean isEnableUpload() {
        // Each check below can only veto; the method returns true only if every configured
        // condition passes.
        if (!DefaultUploadEnable) {
            return false;
        }
        Date now = DateUtil.getDate();
        // now must not fall before the begin date nor after the close date; both bounds are
        // optional.
        if(DefaultDateBegin != null){
            if (DefaultDateBegin.after(now)) {
                return false;
            }
        }
        if(DefaultDateClose != null){
            if (DefaultDateClose.before(now)) {
                return false;
            }
        }
        // Time bounds go through the same parse and comparison as the dates; a string that does
        // not parse is ignored rather than blocking uploads.
        if(!StringUtil.isEmpty(DefaultTimeBegin)){
            Date theBeginTime = DateUtil.parseDate(DefaultTimeBegin);
            if(theBeginTime != null) {
                if (theBeginTime.after(now)) {
                    return false;
                }
            }
        }
        if(!StringUtil.isEmpty(DefaultTimeClose)){
            Date theCloseTime = DateUtil.parseDate(DefaultTimeClose);
            if(theCloseTime != null) {
                if (theCloseTime.before(now)) {
                    return false;
                }
            }
        }
        // Weekday test is a substring search of the day number in the configured string.
        String w = String.valueOf(DateUtil.getDayOfWeek());
        if(!StringUtil.isEmpty(DefaultWeekday)){
            if(DefaultWeekday.indexOf(w) == -1){
                return false;
            }
        }
        return true;
    }

    /**
     * Must be called before getInstance, which reads this attribute once to choose between
     * recording failures and throwing.
     */
    public static void setCatchError(HttpServletRequest request, boolean catchError) {
        WebUtil.setBooleanAttribute(request, "_CatchError", catchError);
    }

    /**
     * Saves files to disk as part of parsing; use the two-argument form to keep file bytes in
     * memory instead.
     */
    public static UploadManager getInstance(HttpServletRequest request) throws Exception {
        return UploadManager.getInstance(request, true);
    }

    /**
     * Every file is checked against the same merged settings, because all setting fields are read
     * in a first pass over the whole parsed list before any file is handled, so their position in
     * the form does not matter.
     */
    public static UploadManager getInstance(HttpServletRequest request, boolean isAutoSave) throws Exception {

        UploadManager manager = new UploadManager();

        FileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);
        // Parses the entire multipart body at once with the commons-fileupload disk-backed
        // factory.
        List uploadItems = upload.parseRequest(request);

        String temp;
        String root = DefaultSavePath;
        String realRoot = WebUtil.getMapPath(root);
        String fileType = DefaultFileType;
        // Converts kilobytes to bytes: the default 1024 KB becomes 1048576 bytes.
        int fileSize = DefaultFileSize * 1024;
        boolean autoRename = DefaultAutoRename;
        String prefixName = DefaultPrefixName;
        String mainName = DefaultMainName;
        String suffixName = DefaultSuffixName;
        String folderName = DefaultFolderName;
        int subFolderStyle = DefaultSubFolderStyle;
        boolean addWatermark = DefaultAddWatermark;
        String processOrder = DefaultProcessOrder;
        int zoomWidth = 0;
        int zoomHeight = 0;
        boolean zoomAppend = true;
        String zoomColor = null;
        int clipWidth = 0;
        int clipHeight = 0;

        for (int i = 0; i < StringUtil.size(uploadItems); i++) {
            FileItem item = (FileItem) uploadItems.get(i);
            // 表单只能收窄服务端设置的文件类型与大小
            if (StringUtil.isSame(item.getFieldName(), "_FileType") && isValidType(DefaultFileType, item.getString().toLowerCase())) {
                fileType = StringUtil.format(item.getString(), DefaultFileType).toLowerCase();
            }
            if (StringUtil.isSame(item.getFieldName(), "_FileSize")) {
                // Capped at the server limit: with a 1024 KB limit, "500" gives 512000 bytes and
                // "5000" still gives 1048576 bytes.
                fileSize = Math.min(NumberUtil.parseInt(item.getString(), DefaultFileSize), DefaultFileSize) * 1024;
            }
            if (StringUtil.isSame(item.getFieldName(), "_AutoRename")) {
                autoRename = NumberUtil.parseBoolean(item.getString(), DefaultAutoRename);
            }
            if (StringUtil.isSame(item.getFieldName(), "_PrefixName")) {
                // Name parts taken from the form are lowercased; the same values set as request
                // attributes below keep their case.
                prefixName = StringUtil.format(item.getString(), DefaultPrefixName).toLowerCase();
            }
            if (StringUtil.isSame(item.getFieldName(), "_MainName")) {
                mainName = StringUtil.format(item.getString(), DefaultMainName).toLowerCase();
            }
            if (StringUtil.isSame(item.getFieldName(), "_SuffixName")) {
                suffixName = StringUtil.format(item.getString(), DefaultSuffixName).toLowerCase();
            }
            if (StringUtil.isSame(item.getFieldName(), "_FolderName")) {
                folderName = StringUtil.format(item.getString(), DefaultFolderName).toLowerCase();
            }
            if (StringUtil.isSame(item.getFieldName(), "_SubFolderStyle")) {
                subFolderStyle = NumberUtil.parseInt(item.getString(), DefaultSubFolderStyle);
            }
            if (StringUtil.isSame(item.getFieldName(), "_AddWatermark")) {
                addWatermark = NumberUtil.parseBoolean(item.getString(), DefaultAddWatermark);
            }
            if (StringUtil.isSame(item.getFieldName(), "_ProcessOrder")) {
                processOrder = StringUtil.format(item.getString(), DefaultProcessOrder);
            }
            if (StringUtil.isSame(item.getFieldName(), "_ZoomWidth")) {
                // Zoom and clip sizes default to 0 and are passed as they stand to ImageUtil when
                // processOrder asks for zoom or clip.
                zoomWidth = NumberUtil.parseInt(item.getString());
            }
            if (StringUtil.isSame(item.getFieldName(), "_ZoomHeight")) {
                zoomHeight = NumberUtil.parseInt(item.getString());
            }
            if (StringUtil.isSame(item.getFieldName(), "_ZoomAppend")) {
                zoomAppend = NumberUtil.parseBoolean(item.getString(), DefaultZoomAppend);
            }
            if (StringUtil.isSame(item.getFieldName(), "_ZoomColor")) {
                zoomColor = StringUtil.format(item.getString());
            }
            if (StringUtil.isSame(item.getFieldName(), "_ClipWidth")) {
                clipWidth = NumberUtil.parseInt(item.getString());
            }
            if (StringUtil.isSame(item.getFieldName(), "_ClipHeight")) {
                clipHeight = NumberUtil.parseInt(item.getString());
            }
        }

        // Request attributes are applied after the form fields and replace their values; unlike
        // the form fields, _FileSize here is not capped by the server default.
        temp = WebUtil.getStringAttribute(request, "_SavePath");
        if (!StringUtil.isEmpty(temp)) {
            // Only an attribute can change the save root, and the real filesystem path is remapped
            // to match it.
            root = StringUtil.format(temp, DefaultSavePath).toLowerCase();
            realRoot = WebUtil.getMapPath(root);
        }
        temp = WebUtil.getStringAttribute(request, "_FileType");
        if (!StringUtil.isEmpty(temp)) {
            fileType = StringUtil.format(temp, DefaultFileType).toLowerCase();
        }
        temp = WebUtil.getStringAttribute(request, "_FileSize");
        if (!StringUtil.isEmpty(temp)) {
            fileSize = NumberUtil.parseInt(temp, DefaultFileSize) * 1024;
        }
        temp = WebUtil.getStringAttribute(request, "_AutoRename");
        if (!StringUtil.isEmpty(temp)) {
            autoRename = NumberUtil.parseBoolean(temp, DefaultAutoRename);
        }
        temp = WebUtil.getStringAttribute(request, "_PrefixName");
        if (!StringUtil.isEmpty(temp)) {
            prefixName = StringUtil.format(temp, DefaultPrefixName);
        }
        temp = WebUtil.getStringAttribute(request, "_MainName");
        if (!StringUtil.isEmpty(temp)) {
            mainName = StringUtil.format(temp, DefaultMainName);
        }
        temp = WebUtil.getStringAttribute(request, "_SuffixName");
        if (!StringUtil.isEmpty(temp)) {
            suffixName = StringUtil.format(temp, DefaultSuffixName);
        }
        temp = WebUtil.getStringAttribute(request, "_FolderName");
        if (!StringUtil.isEmpty(temp)) {
            folderName = StringUtil.format(temp, DefaultFolderName);
        }
        temp = WebUtil.getStringAttribute(request, "_SubFolderStyle");
        if (!StringUtil.isEmpty(temp)) {
            subFolderStyle = NumberUtil.parseInt(temp, DefaultSubFolderStyle);
        }
        temp = WebUtil.getStringAttribute(request, "_AddWatermark");
        if (!StringUtil.isEmpty(temp)) {
            addWatermark = NumberUtil.parseBoolean(temp, DefaultAddWatermark);
        }
        temp = WebUtil.getStringAttribute(request, "_ProcessOrder");
        if (!StringUtil.isEmpty(temp)) {
            processOrder = StringUtil.format(temp, DefaultProcessOrder);
        }
        temp = WebUtil.getStringAttribute(request, "_ZoomWidth");
        if (!StringUtil.isEmpty(temp)) {
            zoomWidth = NumberUtil.parseInt(temp);
        }
        temp = WebUtil.getStringAttribute(request, "_ZoomHeight");
        if (!StringUtil.isEmpty(temp)) {
            zoomHeight = NumberUtil.parseInt(temp);
        }
        temp = WebUtil.getStringAttribute(request, "_ZoomAppend");
        if (!StringUtil.isEmpty(temp)) {
            zoomAppend = NumberUtil.parseBoolean(temp, DefaultZoomAppend);
        }
        temp = WebUtil.getStringAttribute(request, "_ZoomColor");
        if (!StringUtil.isEmpty(temp)) {
            zoomColor = StringUtil.format(temp);
        }
        temp = WebUtil.getStringAttribute(request, "_ClipWidth");
        if (!StringUtil.isEmpty(temp)) {
            clipWidth = NumberUtil.parseInt(temp);
        }
        temp = WebUtil.getStringAttribute(request, "_ClipHeight");
        if (!StringUtil.isEmpty(temp)) {
            clipHeight = NumberUtil.parseInt(temp);
        }
        
        // Read after the settings so that every failure branch below sees the same value.
        boolean isCatchError = WebUtil.getBooleanAttribute(request, "_CatchError", false);

        // Second pass over the same parsed items: plain fields are stored as values and file parts
        // are validated and saved.
        Iterator iterator = uploadItems.iterator();
        while (iterator.hasNext()) {
            FileItem fileItem = (FileItem) iterator.next();
            UploadItem uploadItem = new UploadItem();
            // Both kinds of item go through add, so a plain field and a file field sharing a name
            // end up merged into one entry.
            if (fileItem.isFormField()) {
                uploadItem.setName(fileItem.getFieldName());
                uploadItem.setValue(fileItem.getString());
                manager.add(uploadItem);
            } else {
                uploadItem.setName(fileItem.getFieldName());
                uploadItem.setValue(fileItem.getString());
                uploadItem.setFile(true);
                uploadItem.setFileType(fileItem.getContentType());
                uploadItem.setAddWatermark(addWatermark);
                // Size and extension are recorded before validation so items that fail still show
                // what was sent.
                uploadItem.setFileSize((int) fileItem.getSize());
                String fileName = FileUtil.getFileName(fileItem.getName());
                String fileExtName = FileUtil.getFileExtName(fileName).toLowerCase();
                uploadItem.setFileExt(fileExtName);
                // Checks run in a fixed order (type, empty, size, path) and the first failure
                // decides the error message.
                if (!isValidType(fileType, fileExtName)) {
                    if (!isCatchError) {
                        throw new Exception("文件类型错误！");
                    }
                    manager.addErrorField(fileItem.getFieldName());
                    uploadItem.setErrorMessage("文件类型错误！");
                    manager.add(uploadItem);
                } else if (fileItem.getSize() <= 0) {
                    if (!isCatchError) {
                        throw new Exception("上传文件不能为空！");
                    }
                    manager.addErrorField(fileItem.getFieldName());
                    uploadItem.setErrorMessage("上传文件不能为空！");
                    manager.add(uploadItem);
                } else if (fileItem.getSize() > fileSize) {
                    if (!isCatchError) {
                        throw new Exception("上传文件不可大于 " + (fileSize / 1024) + " KB ！");
                    }
                    manager.addErrorField(fileItem.getFieldName());
                    uploadItem.setErrorMessage("上传文件不可大于 " + (fileSize / 1024) + " KB ！");
                    manager.add(uploadItem);
                } else {
                    if (autoRename) {
                        // Auto-rename replaces the whole base name with a System.nanoTime string,
                        // discarding the sent name and any _MainName.
                        fileName = generateFileName();
                    } else {
                        if(StringUtil.isEmpty(mainName)){
                            // 去掉最后一个点之后的扩展名，保留原文件名的大小写
                            fileName = fileName.substring(0, fileName.lastIndexOf("."));
                        }else{
                            fileName = mainName;
                        }
                    }
                    // Prefix and suffix wrap the base name before the extension is added, so "a_",
                    // "123", "_s" and "jpg" give "a_123_s.jpg".
                    fileName = StringUtil.format(prefixName) + fileName + StringUtil.format(suffixName);
                    fileName = fileName + "." + fileExtName;
                    // Path built only for the containment check below; the folder name and file
                    // name can come from the form, so ".." segments are resolved there before
                    // anything is written.
                    String targetPath = realRoot + "/" + folderName + "/" + generateFolderName(subFolderStyle) + "/" + fileName;
                    if (!isInsideFolder(realRoot, targetPath)) {
                        if (!isCatchError) {
                            throw new Exception("文件路径错误！");
                        }
                        manager.addErrorField(fileItem.getFieldName());
                        uploadItem.setErrorMessage("文件路径错误！");
                        manager.add(uploadItem);
                        // Skips path building and saving, so no directory is created for a
                        // rejected path.
                        continue;
                    }
                    uploadItem.setFileName(fileName);
                    // The web path under root is returned to callers, while the real path below is
                    // where the bytes go on disk.
                    String folderPath = getFolderPath(root, folderName, subFolderStyle);
                    String filePath = folderPath + fileName;
                    uploadItem.setFilePath(filePath);

                    // getRealFolderPath creates the target directories, so they exist even when
                    // isAutoSave is false and nothing is written.
                    String realFolderPath = getRealFolderPath(realRoot, folderName, subFolderStyle);
                    String realFilePath = realFolderPath + fileName;
                    uploadItem.setRealPath(realFilePath);

                    if (!isAutoSave) {
                        // Without auto-save, the bytes are kept in the item and the caller decides
                        // where to store them.
                        uploadItem.setBody(fileItem.get());
                        manager.add(uploadItem);
                    } else {
                        // The image test uses the final file name, so it is decided by the
                        // lowercased extension.
                        if (!FileUtil.isImage(uploadItem.getFileName())) {
                            File file = new File(realFilePath);
                            fileItem.write(file);
                            manager.add(uploadItem);
                        } else {
                            // Images that need neither a watermark nor processing are written byte
                            // for byte, skipping decoding and re-encoding.
                            if (!uploadItem.isAddWatermark() && StringUtil.isSame(processOrder, "0")) {
                                File file = new File(realFilePath);
                                fileItem.write(file);
                                manager.add(uploadItem);
                            } else {
                                BufferedImage bi = ImageUtil.read(fileItem.get());
                                if (!StringUtil.isSame(processOrder, "0")) {
                                    // 格式：是否另存新文件(1/0),处理指令(clip/zoom)...
                                    String[] ary = StringUtil.split(processOrder, ",");
                                    // A list such as "1" alone has no command, so it is reported
                                    // as an invalid instruction rather than ignored.
                                    if (StringUtil.size(ary) < 2) {
                                        if (!isCatchError) {
                                            throw new Exception("图片处理指令错误！");
                                        }
                                        manager.addErrorField(fileItem.getFieldName());
                                        uploadItem.setErrorMessage("图片处理指令错误！");
                                        manager.add(uploadItem);
                                        continue;
                                    }
                                    // Commands run in the order listed, so "0,clip,zoom" clips
                                    // before zooming; names are matched ignoring case and unknown
                                    // ones are skipped.
                                    for (int i = 1; i < ary.length; i++) {
                                        if (StringUtil.isSameIgnoreCase(ary[i], "clip")) {
                                            bi = ImageUtil.clip(bi, clipWidth, clipHeight);
                                        }
                                        if (StringUtil.isSameIgnoreCase(ary[i], "zoom")) {
                                            bi = ImageUtil.zoom(bi, zoomWidth, zoomHeight, zoomAppend, zoomColor);
                                        }
                                    }
                                    // With "1", the processed image goes to a separate "_z" file
                                    // and the original is decoded again, so the main file keeps
                                    // the unprocessed image plus any watermark.
                                    boolean isStoreNewFile = StringUtil.isSame(ary[0], "1");
                                    if (isStoreNewFile) {
                                        String path = getZoomImagePath(realFilePath);
                                        ImageUtil.write(bi, path);
                                        bi = ImageUtil.read(fileItem.get());
                                    }
                                }
                                if (uploadItem.isAddWatermark()) {
                                    // Watermarking happens last, after any processing, and applies
                                    // only to the image written to the main path.
                                    bi = ImageUtil.mark(bi);
                                }
                                // The main file is written through ImageUtil from the decoded
                                // image rather than from the uploaded bytes.
                                ImageUtil.write(bi,realFilePath);
                                manager.add(uploadItem);
                            }
                        }
                    }
                }
            }
        }
        return manager;
    }
    
    /**
     * True when no field has failed; note that an upload with no files also counts as success.
     */
    public boolean isSuccess(){
        if(list == null){
            return true;
        }
        return false;
    }
    
    /**
     * Returns the live list, or null when every field succeeded.
     */
    public List<String> getErrorField(){
        return this.list;
    }

    private void addErrorField(String name){
        if(list == null){
            list = new ArrayList<String>();
        }
        list.add(name);
    }

    /**
     * Values come out in HashMap order, not in the order of the form.
     */
    public List<UploadItem> getAll() {
        List<UploadItem> list = new ArrayList<UploadItem>();
        Iterator<String> it = this.table.keySet().iterator();
        while (it.hasNext()) {
            list.add(this.table.get(it.next()));
        }
        return list;
    }

    /**
     * Reads the same table as getUploadFile; both names reach any field, plain or file.
     */
    public UploadItem getFormValue(String name) {
        return this.table.get(name);
    }

    public UploadItem getUploadFile(String name) {
        return this.table.get(name);
    }

    /**
     * For a repeated name only the value is appended to the first item; the later item's file data
     * and error message are not kept in the table.
     */
    private void add(UploadItem item) {
        if (this.table.containsKey(item.getName())) {
            UploadItem ui = this.table.get(item.getName());
            ui.addValue(item.getValue());
        } else {
            this.table.put(item.getName(), item);
        }
    }

    /**
     * Nanosecond timer value as a string, used as the base name when auto-rename is on and for
     * images stored by save.
     */
    private static String generateFileName() {
        return String.valueOf(System.nanoTime());
    }

    /**
     * Styles 0 to 7 choose a date pattern taken from the current time; styles 4 to 7 contain "/"
     * and so produce nested folders, and any other number falls back to no subfolder.
     */
    private static String generateFolderName(int subFolderStyle) {
        String folderName = "";
        switch (subFolderStyle) {
            case 0:
                folderName = "";
                break;
            case 1:
                folderName = StringUtil.formatDateTime("yyyy", new Date());
                break;
            case 2:
                folderName = StringUtil.formatDateTime("yyyyMM", new Date());
                break;
            case 3:
                folderName = StringUtil.formatDateTime("yyyyMMdd", new Date());
                break;
            case 4:
                folderName = StringUtil.formatDateTime("yyyy/MM", new Date());
                break;
            case 5:
                folderName = StringUtil.formatDateTime("yyyyMM/dd", new Date());
                break;
            case 6:
                folderName = StringUtil.formatDateTime("yyyy/MMdd", new Date());
                break;
            case 7:
                folderName = StringUtil.formatDateTime("yyyy/MM/dd", new Date());
                break;
        }
        return folderName;
    }

    /**
     * Builds the web path only, adding a "/" after each part when missing, and creates nothing on
     * disk.
     */
    private static String getFolderPath(String root, String folderName, int subFolderStyle) {
        String folderPath = root + folderName;
        if (!folderPath.endsWith("/")) {
            folderPath = folderPath + "/";
        }
        String subFolderName = generateFolderName(subFolderStyle);
        folderPath = folderPath + subFolderName;
        if (!folderPath.endsWith("/")) {
            folderPath = folderPath + "/";
        }
        return folderPath;
    }

    /**
     * Backslashes are turned into "/" so the same concatenation works for mapped Windows paths,
     * and missing folders are created with mkdirs.
     */
    private static String getRealFolderPath(String realRoot, String folderName, int subFolderStyle) {
        String realFolderPath = realRoot.replace('\\', '/');
        if (!realFolderPath.endsWith("/")) {
            realFolderPath = realFolderPath + "/";
        }
        realFolderPath = realFolderPath + folderName;
        if (!realFolderPath.endsWith("/")) {
            realFolderPath = realFolderPath + "/";
        }
        String subFolderName = generateFolderName(subFolderStyle);
        realFolderPath = realFolderPath + subFolderName;
        if (!realFolderPath.endsWith("/")) {
            realFolderPath = realFolderPath + "/";
        }
        File folder = new File(realFolderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return realFolderPath;
    }

    /**
     * Canonical paths resolve ".." and links before comparing, and the trailing separator keeps a
     * sibling such as "/upload2" from matching a base of "/upload".
     */
    private static boolean isInsideFolder(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Plain substring test: with "jpg,png" both "jpg" and "png" pass, "*" allows any extension,
     * and an empty list or empty extension always fails.
     */
    private static boolean isValidType(String fileType, String fileExt) {
        if (StringUtil.isEmpty(fileType) || StringUtil.isEmpty(fileExt)) {
            return false;
        }
        if (!fileType.contains("*") && !fileType.contains(fileExt)) {
            return false;
        }
        return true;
    }

    /**
     * Inserts "_z" before the last dot, so "/a/b/123.jpg" becomes "/a/b/123_z.jpg".
     */
    public static final String getZoomImagePath(String path) {
        if (StringUtil.isEmpty(path)) {
            return "";
        }
        int index1 = path.lastIndexOf("/");
        int index2 = path.lastIndexOf(".");
        String name = path.substring(index1 + 1, index2);
        return path.substring(0, index1 + 1) + name + "_z" + path.substring(index2);
    }

    /**
     * Stores an image under the default root, folder and subfolder style with a nanoTime name, and
     * returns its web path; fileExt is passed to ImageIO.write as the format name.
     */
    public static final String save(BufferedImage bi, String fileExt) throws IOException {
        String fileName = generateFileName() + "." + fileExt;
        String root = DefaultSavePath;
        String realRoot = WebUtil.getMapPath(root);
        String vFolderPath = getFolderPath(root, DefaultFolderName, DefaultSubFolderStyle);
        String rFolderPath = getRealFolderPath(realRoot, DefaultFolderName, DefaultSubFolderStyle);
        ImageIO.write(bi, fileExt, new File(rFolderPath + fileName));
        return vFolderPath + fileName;
    }

}
