/*
 * Handles image uploads from an editor: it sets up an upload helper that accepts only five image
 * extensions, saves the file under res/kindeditor in the web root, and replies with a JSON object.
 * On success the reply is error 0 plus a URL built from the context path, the folder, the
 * generated name and the extension. On failure it is error 1 plus a message. The helper sets the
 * name, extension and saved file only inside uploadFile, so those getters must be read after that
 * call.
 */
package com.obnotix.system.web.controller.manager.comment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obnotix.core.enums.EAclLevel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
@RequestMapping(value = "/", description = "内容上传文件")
public class KindEditorController{
	
	@RequestMapping(value = "/kindeditor_upload.htm", description = "上传文件", aclLevel = EAclLevel.SESSION)
	public void upload(HttpServletRequest request,HttpServletResponse response){
		response.setContentType("text/html; charset=UTF-8");
		String path = request.getContextPath();
		
		String filePath = "res/kindeditor";
		Map<String, String> exts =new HashMap<String, String>();		//定义文件类型
		exts.put(".jpg", ".jpg");
		exts.put(".jpeg", ".jpeg");
		exts.put(".png", ".png");
		exts.put(".gif", ".gif");
		exts.put(".bmp", ".bmp");
		// The 10-byte limit passed here is replaced at once by setMaxsize below, so the limit in
		// force is 100000000 bytes. The null name makes the helper generate one.
		KindEditorUploadUtill upload =new KindEditorUploadUtill(filePath,10L,exts,null);

		upload.setMaxsize(100000000L);			//重新设置文件大小
		try {
			try {
				MultipartHttpServletRequest mhr =(MultipartHttpServletRequest) request;
				upload.uploadFile(mhr,response);
				if (upload.getUploadFile()!=null) {		//文件上传成功
					// For example, context path "/app", name "abc" and extension ".png" give
					// "/app/res/kindeditor/abc.png".
					String imgPath = path + "/" + filePath + "/" + upload.getName() + upload.getExt();
					ObjectMapper mapper =new ObjectMapper();
					Map<String, Object>obj = new HashMap<String, Object>();
					obj.put("error", 0);
					obj.put("url",imgPath);
					response.getWriter().print(mapper.writeValueAsString(obj));	//输出json
				}else {
					response.getWriter().print(getError("上传失败")); //输出错误
				}
				
			} catch (ServletException e) {
				response.getWriter().print(getError("服务器错误")); //输出错误
				e.printStackTrace();
			} catch (IOException e) {
				response.getWriter().print(getError("服务器错误")); //输出错误
				e.printStackTrace();
			}
			// Flush and close run after both the success and the error branches.
			response.getWriter().flush();		//刷新
			response.getWriter().close();		//关闭流
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds {"error":1,"message":...}; a serialization IOException goes to the caller's outer
	 * catch.
	 */
	private String getError(String message) throws IOException{
		ObjectMapper mapper =new ObjectMapper();
		Map<String, Object>obj = new HashMap<String, Object>();
		obj.put("error", 1);
		obj.put("message", message);
		return mapper.writeValueAsString(obj);
	}
}
