/*
 * Saves one multipart file to a folder under the web application's root after checking its size
 * and extension. Settings come from the constructor or the setters. uploadFile reads the request
 * parameter "fileName" to choose which multipart part to take. It then stores the extension, the
 * name and the target File in fields that the caller reads afterwards. An unset or empty name is
 * replaced by a 32-character hex UUID, and that name stays in the field.
 */
package com.obnotix.system.web.controller.manager.comment;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class KindEditorUploadUtill {
	private File uploadFile;
	private String filePath;				//指定上传文件存放路径（项目根目录下）	
	private String ext;				//保存新上传文件的后缀名
	private String name;			//保存新上传的文件名(不包含后缀名)
	
	public KindEditorUploadUtill() {
	}
	public KindEditorUploadUtill(String filePath,Long maxsize,Map<String, String> filetype,String name) {	//直接赋值，原样保存
		this.filePath = filePath;
		// A null, zero or negative maxsize leaves the default of 2000000 bytes in place.
		if(maxsize!=null&&maxsize>0){
			this.maxsize = maxsize;
		}
		this.filetype = filetype;
		this.name = name;
	}
	public void uploadFile(MultipartHttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		
		String savePath=request.getSession().getServletContext().getRealPath("/");//路径为项目根目录下
		// The parameter holds the form field name of the part, not the name of the file on disk.
		String fileName = request.getParameter("fileName");
		MultipartFile file = request.getFile(fileName);//获取文件对象
		// The message gives the limit in whole KB by integer division; for example 2000000/1024
		// shows 1953.
		if(file.getSize()>maxsize){				//文件不能大于指定大小
			throw new ServletException("文件不能大于"+maxsize/1024+"KByte");
		}

		String filename = file.getOriginalFilename();		//获取文件名
		// The extension keeps its dot and its case: "photo.PNG" gives ".PNG", and a name without a
		// dot gives "".
		ext =filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));				//取得扩展名
		//检查文件后缀名
		if (filetype.get(ext.toLowerCase().trim())==null) {
			// The lookup above used the lowercased, trimmed extension, so ".PNG" matches the key
			// ".png". On a miss, the allowed keys are joined into the error text in the map's
			// iteration order.
			Set<String> keys =filetype.keySet();
			String exts = "";
			for(String key : keys){
				exts += " "+ key;
			}
			throw new ServletException("文件类型不正确，请选择（"+exts+"）后缀的文件！");
		}
		
		
		File dirPath =new File(savePath, filePath);
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		// Because the generated name is written back to the field, a later call on the same
		// instance reuses it.
		if(name==null||name.equals("")){
			name =UUID.randomUUID().toString().replace("-", "");
		}
		// The saved file uses the extension in its original case, not the lowercased form used for
		// the check.
		uploadFile = new File(savePath + "/" +filePath+ "/"+ name + ext);
		FileCopyUtils.copy(file.getBytes(), uploadFile);
	}
	
	
	private Long maxsize=2000000L;								//文件大小，默认2000000字节
	private Map<String, String> filetype;								//指定上传文件的格式

	
	public File getUploadFile() {
		return uploadFile;
	}
	public void setUploadFile(File uploadFile) {
		this.uploadFile = uploadFile;
	}

	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * @return the ext
	 */
	public String getExt() {
		return ext;
	}
	/**
	 * @param ext the ext to set
	 */
	public void setExt(String ext) {
		this.ext = ext;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the maxsize
	 */
	public Long getMaxsize() {
		return maxsize;
	}
	/**
	 * @param maxsize the maxsize to set
	 */
	public void setMaxsize(Long maxsize) {
		this.maxsize = maxsize;
	}
	/**
	 * @return the filetype
	 */
	public Map<String, String> getFiletype() {
		return filetype;
	}
	/**
	 * @param filetype the filetype to set
	 */
	public void setFiletype(Map<String, String> filetype) {
		this.filetype = filetype;
	}

}
