/*
 * Admin pages for uploaded files. list pages the stored records through the service, using filters
 * built from request parameters. upload checks the extension against EXTS, writes the file into a
 * folder per hour under /resources/uploadfile in the web root, and records its web-relative path
 * with a description. delete turns that stored path back into a real path with getRealPath,
 * removes the file, and then deletes the records.
 */
package com.obnotix.system.web.controller.manager.common;

import com.obnotix.common.upload.domain.UploadFile;
import com.obnotix.common.upload.service.IUploadFileService;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.web.controller.SimpleController;
import com.obnotix.core.web.utils.orm.JpaWebUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
@RequestMapping(value = "/manager/common/uploadfile/", description = "上传文件管理")
public class FileUploadController extends SimpleController {
	/** 可上传的文件类型(扩展名，小写)：上传目录在web根目录下，服务器会执行的类型(如.jsp)和网页不能上传 */
	private static final List<String> EXTS = Arrays.asList(".jpg", ".jpeg", ".png", ".gif", ".bmp", ".txt", ".csv",
			".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".rtf", ".zip", ".rar", ".7z", ".mp3", ".mp4");

	@Autowired
	private IUploadFileService uploadFileService;

	@RequestMapping(value = "list", description = "管理界面")
	public String list(Page page, HttpServletRequest request) throws Exception {
                ListPropertyFilter filters = JpaWebUtils.buildPropertyFilters(request);
                page = uploadFileService.findPagesByFilters(page, filters);
		return "manager/common/uploadfile/list";
	}

	@RequestMapping(value = "delete", description = "删除文件")
	public String delete(HttpServletRequest request) throws Exception {
                // Every value of the "fileids" parameter is parsed with Long.parseLong; a
                // non-numeric value throws before any file or record is touched.
                String[] ids = request.getParameterValues("fileids");
                Long[] fileids = null;
                if(ids != null && ids.length > 0){
                    fileids = new Long[ids.length];
                    for (int i = 0; i< ids.length; i++)
                        fileids[i] = Long.parseLong(ids[i]);
                    // Files are removed from disk before the records. If getFilepath returns null,
                    // neither files nor records are deleted.
                    List<String> files = uploadFileService.getFilepath(fileids);
                    if(files != null){
                        for (String file : files) {
                            String realpath = request.getSession().getServletContext().getRealPath(file);
                            File deletefile = new File(realpath);
                            // A path whose file no longer exists is skipped, and the result of
                            // delete() is not checked, so records are removed either way.
                            if(deletefile.exists()){
                                deletefile.delete();
                            }
                        }
                        this.uploadFileService.deleteByIds(fileids);
                    }
                }
		return getRedirectReturnUrl(request);
	}
	
	 @RequestMapping(value = "uploadUI", description = "文件上传界面")
	 public String uploadUI(){
		 return "manager/common/uploadfile/upload";
	 }
	 
	
	 @RequestMapping(value = "upload", description = "保存上传")
	 public String upload(HttpServletRequest request, String description) throws Exception{
		 if(isExistUpload(request)){
			 MultipartHttpServletRequest mhr = (MultipartHttpServletRequest) request;
			 MultipartFile multipartFile = mhr.getFile("file");
			 String filename = multipartFile.getOriginalFilename();
			 // The extension comes from the last dot: "report.final.PDF" gives ".PDF", which
			 // passes once lowercased; a name with no dot gives "" and is rejected.
			 String ext = filename.lastIndexOf('.') < 0 ? "" : filename.substring(filename.lastIndexOf('.'));
			 if (!EXTS.contains(ext.toLowerCase())) {
				 request.setAttribute("message", "文件类型不正确，请选择（" + StringUtils.join(EXTS, " ") + "）后缀的文件！");
				 return "manager/common/uploadfile/upload";
			 }
			 // The pattern yields one folder per hour, in the form
			 // /resources/uploadfile/yyyy/MM/dd/HH.
			 SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd/HH");
			 String uploadDir = "/resources/uploadfile/" + dateformat.format(new Date());
			 String destDir =  request.getSession().getServletContext().getRealPath(uploadDir);
			 File savedir = new File(destDir);
			 if(!savedir.exists()){
			 	savedir.mkdirs();
			 }
			 // The new name is a hyphenated 36-character UUID plus the original extension, so the
			 // original file name is not kept.
			 String newFilename = UUID.randomUUID().toString() + ext;
			 String destPath = destDir + File.separatorChar + newFilename;
			 File destFile = new File(destPath);
			 writeFile(multipartFile.getInputStream(), destFile);
			 // Stores the web-relative path, not the real disk path; delete resolves this value
			 // again.
			 UploadFile uploadfile = new UploadFile(uploadDir + "/" + newFilename);
			 uploadfile.setDescription(description);
			 uploadFileService.save(uploadfile);
			 // The finish view reads the saved path from "imagepath".
			 request.setAttribute("imagepath", uploadfile.getFilepath());
			 return "manager/common/uploadfile/finish";
		 }else {
			 request.setAttribute("message", "请上传文件");
			 return "manager/common/uploadfile/upload";
		 }
	 }
	
	
}
