/*
 * Acts as the base of all controllers, supplying redirect resolution to a return URL, multipart
 * upload detection, buffered file copying, binding request data onto an entity with validation,
 * and stamping of creator and modifier fields. bindValidateRequestEntity binds request parameters
 * through the injected ConversionService while blocking id and audit fields. It then turns
 * type-conversion failures into constraint violations and runs bean validation with the injected
 * validator, and callers catch the resulting ConstraintViolationException. addOrModifyUserInfo
 * fills those same blocked audit fields from the authenticated user, so their values come from the
 * server rather than the request.
 */
package com.obnotix.core.web.controller;

import com.obnotix.core.exception.BaseException;
import com.obnotix.core.web.servlet.CustomDispatchServlet;
import com.obnotix.core.web.utils.MemberAuthenticationUtils;
import com.obnotix.core.web.utils.mapper.JsonMapper;
import com.obnotix.utils.Assert;
import com.obnotix.utils.BeanValidators;
import com.obnotix.utils.Reflections;
import com.obnotix.web.utils.ReturnPathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.ElementType;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.hibernate.validator.internal.engine.ConstraintViolationImpl;
import org.hibernate.validator.internal.engine.path.PathImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.ConversionService;
import org.springframework.validation.FieldError;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * <b>描述：</b>SimpleController，所有Controller基类 <br>
 */
public abstract class SimpleController {

    /**
     * getClass() is the runtime subclass, so log output is attributed to the concrete controller.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 读取和写buffer大小 16384
     */
    protected final int BUFFER_SIZE = 16384;

    /**
     * These model keys are shared with CrudController: the loaded entity, the flash message after
     * save or delete, and validation errors.
     */
    public static final String ENTITY_ATTRIBUTE_NAME = "entity";
    public static final String MESSAGE_NAME = "message";
    public static final String ERRORS_NAME = "errors";

    /**
     * These are the prefixes Spring MVC recognises in view names for redirecting or forwarding
     * instead of rendering a view.
     */
    public static final String REDIRECT = "redirect:";
    public static final String FORWARD = "forward:";

    protected static JsonMapper jsonMapper = new JsonMapper();//JSON格式化

    /**
     * 由服务端维护、不从请求参数绑定的字段
     */
    private static final String[] SERVER_MANAGED_FIELDS = {"id", "addTime", "addUserId", "addUserJgdm",
            "modifyTime", "modifyUserId", "modifyUserJgdm"};

    /**
     * Used by validate; its getValidator() supplies the Bean Validation validator.
     */
    @Autowired
    protected LocalValidatorFactoryBean validator;
    @Autowired
    protected ConversionService conversionService; // 类型转换服务

    //URL区域 开始

    public String doReturn(HttpServletRequest request) {
        return getRedirectReturnUrl(request);
    }

    /**
     * 如果return路径为空时转向的默认路径
     */
    public String getDefaultRedirectReturnUrl() {
        // Null means no default, so getRedirectReturnUrl yields a bare "redirect:" when the
        // request has no return path.
        return null;
    }

    /**
     * 返回到来源页面
     */
    protected String getRedirectReturnUrl(HttpServletRequest request) {
        // A null or empty return path falls back to the default. With the CrudController default
        // the result is "redirect:" + "list" + DataDict suffix; with no default it is just
        // "redirect:".
        String returl = ReturnPathUtils.getAndDecodeReturnPath(request, null);
        if (returl == null || "".equals(returl)) {
            if (this.getDefaultRedirectReturnUrl() != null) {
                return REDIRECT + this.getDefaultRedirectReturnUrl();
            }
            return REDIRECT;
        }
        return REDIRECT + returl;
    }
    //URL区域 结束

    //File区域 开始

    /**
     * 是否包含上传文件
     *
     * @param request
     * @return true 上传了文件，false 没有文件上传
     */
    protected boolean isExistUpload(HttpServletRequest request) {
        if (request instanceof MultipartHttpServletRequest) {
            MultipartHttpServletRequest mhr = (MultipartHttpServletRequest) request;
            // With several file parts, the first part with a nonzero size gives true; a single
            // part is checked directly; no parts, or a non-multipart request, give false.
            if (mhr.getFileMap().size() > 1) {
                Iterator<String> fileNames = mhr.getFileNames();
                while (fileNames.hasNext()) {
                    if (mhr.getFile(fileNames.next()).getSize() > 0) {
                        return true;
                    }
                }
                return false;
            }
            if (mhr.getFileMap().size() == 1) {
                return mhr.getFile(mhr.getFileNames().next()).getSize() > 0;
            }
        }
        return false;
    }

    /**
     * 复制文件
     *
     * @param srcFile
     * @param dest
     */
    protected void copyFile(File srcFile, File dest) {
        // Data is copied in BUFFER_SIZE chunks until read returns -1. Any failure, including a
        // missing source, is rethrown as BaseException, and both streams are closed in finally
        // with close errors only printed.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(srcFile), BUFFER_SIZE);
            out = new BufferedOutputStream(new FileOutputStream(dest), BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            throw new BaseException("复制文件失败", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 写文件
     *
     * @param in
     * @param dest
     */
    protected void writeFile(InputStream in, File dest) {
        // Works like copyFile, but the caller's input stream is also closed here, so the caller
        // cannot read from it afterwards.
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(dest), BUFFER_SIZE);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            throw new BaseException("写文件失败", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //File区域 结束

    //others 区域 开始

    public static ModelAndView createModelAndView() {
        // Every CrudController handler starts from the ModelAndView this returns.
        return CustomDispatchServlet.getModelAndView();
    }

    /**
     * Besides Spring's own binding, this hook is called directly by bindValidateRequestEntity, so
     * an override also configures that manually created binder.
     */
    @InitBinder
    public void initBinder(WebDataBinder wdb) {
    }
    //others 区域 结束

    //校验和验证 开始

    /**
     * 绑定request中的页面数据，并且校验
     *
     * @param request
     * @param entity
     * @throws ConstraintViolationException
     */
    protected void bindValidateRequestEntity(HttpServletRequest request, Object entity) throws ConstraintViolationException {
        // The binder wraps the given object, so bound values are written straight onto the
        // caller's entity.
        ServletRequestDataBinder binder = new ServletRequestDataBinder(entity);
        binder.setConversionService(conversionService);
        initBinder(binder);
        // Server-managed names are merged in after initBinder, so an override that sets its own
        // disallowed list cannot re-enable binding of id or the audit fields.
        binder.setDisallowedFields(withServerManagedFields(binder.getDisallowedFields()));
        binder.bind(request);
        // 不能转换为字段类型的值(如数字字段中的字母)同校验错误一样报告，不静默丢弃
        Set<ConstraintViolation<Object>> violations = new HashSet<ConstraintViolation<Object>>();
        // Each field that failed type conversion becomes one violation with message "格式不正确", its
        // field name as the path and the rejected text as the invalid value; for example, "abc"
        // sent for an Integer age gives one violation on "age".
        for (FieldError error : binder.getBindingResult().getFieldErrors()) {
            violations.add(ConstraintViolationImpl.forBeanValidation(null, null, null, "格式不正确",
                    (Class<Object>) entity.getClass(), entity, entity, error.getRejectedValue(),
                    PathImpl.createPathFromString(error.getField()), null, ElementType.FIELD, null));
        }
        // Conversion errors are thrown before bean validation runs, so a request with both kinds
        // reports only the conversion errors.
        if (!violations.isEmpty()) {
            throw new ConstraintViolationException(violations);
        }
        this.validate(entity);
    }

    /**
     * A new array is always returned, so the static list is never handed to the binder itself. For
     * example, an existing {"password"} gives 8 names, with password first.
     */
    private static String[] withServerManagedFields(String[] disallowed) {
        if (disallowed == null || disallowed.length == 0) {
            return SERVER_MANAGED_FIELDS.clone();
        }
        String[] merged = new String[disallowed.length + SERVER_MANAGED_FIELDS.length];
        System.arraycopy(disallowed, 0, merged, 0, disallowed.length);
        System.arraycopy(SERVER_MANAGED_FIELDS, 0, merged, disallowed.length, SERVER_MANAGED_FIELDS.length);
        return merged;
    }

    /**
     * 校验，若有异常则throw，由各子类的重载方法捕获处理
     *
     * @param entity
     * @throws ConstraintViolationException
     */
    protected void validate(Object entity) throws ConstraintViolationException {
        // An empty group array is passed, and any failure reaches the caller as
        // ConstraintViolationException.
        BeanValidators.validateWithException(this.validator.getValidator(), entity, new Class[0]);
    }
    //校验和验证 结束

    /**
     * 添加或修改的信息，根据情况而更新或添加相应的用户信息
     *
     * @param request web request
     * @param entity
     */
    protected void addOrModifyUserInfo(HttpServletRequest request, Object entity) {
        Assert.notNull(entity, "entity not null!");
        Object idFieldValue = Reflections.getFieldValue(entity, "id");
        // An id that is null, empty or "0" counts as a new record and gets the add* fields; any
        // other id gets only the modify* fields, leaving the add* values as bound or loaded. The
        // department code is stored as a string only when getDeptId returns non-null.
        if (idFieldValue == null || idFieldValue.toString().equals("") || idFieldValue.toString().equals("0")) {//添加
            Reflections.setFieldValue(entity, "addTime", new Date());
            Reflections.setFieldValue(entity, "addUserId", MemberAuthenticationUtils.getUserId(request));
            if (MemberAuthenticationUtils.getDeptId(request) != null) {
                Reflections.setFieldValue(entity, "addUserJgdm", MemberAuthenticationUtils.getDeptId(request).toString());
            }
        } else { // 修改
            Reflections.setFieldValue(entity, "modifyTime", new Date());
            Reflections.setFieldValue(entity, "modifyUserId", MemberAuthenticationUtils.getUserId(request));
            if (MemberAuthenticationUtils.getDeptId(request) != null) {
                Reflections.setFieldValue(entity, "modifyUserJgdm", MemberAuthenticationUtils.getDeptId(request).toString());
            }
        }
    }
}
