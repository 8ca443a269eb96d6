/*
 * Serves as the base for controllers that list, create, edit, view, save and delete one entity
 * type through a service the subclass supplies. Each request method builds a ModelAndView, runs a
 * fixed chain of overridable before/on/after hooks around the service call, and sets either a view
 * name under getViewPath() or a redirect back to the return URL. The entity class is resolved once
 * from the subclass's generic type. Whether that class has an addUserId field decides both the
 * default list ordering and whether save stamps user information. Save binds and validates request
 * parameters first, and a validation failure sends the user back to the input view without saving.
 */
package com.obnotix.core.web.controller;

import com.obnotix.core.entity.AbstractGeneralEntity;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.query.ListPropertyFilter;
import com.obnotix.core.query.Page;
import com.obnotix.core.service.IGeneralService;
import com.obnotix.core.web.utils.orm.JpaWebUtils;
import com.obnotix.system.web.dd.DataDict;
import com.obnotix.utils.Reflections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolationException;

import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * 公共的CRUD操作的Controller，所有的Controller只要继承该类则不需要在写CRUD操作 <br>
 * @param <T>
 * @param <PK>
 */
public abstract class CrudController<T extends AbstractGeneralEntity, PK> extends SimpleController {
    /**
     * 实体类class
     */
    private Class<T> entityClass;

    /**
     * Set in the constructor when the entity class has an addUserId field; when true, onList sorts
     * by addTime and save calls addOrModifyUserInfo.
     */
    private boolean isBusiness = false;

    /**
     * View names are appended to getViewPath(), so a view path of /module/post/ gives the views
     * /module/post/list, /module/post/input and /module/post/view.
     */
    public static final String LIST_VIEW_NAME = "list";
    public static final String INPUT_VIEW_NAME = "input";
    public static final String VIEW_VIEW_NAME = "view";

    public CrudController() {
        // T is read from the generic type arguments this subclass declares;
        // entityClass.newInstance() is later used when no stored entity exists, so T needs an
        // accessible no-argument constructor.
        this.entityClass = Reflections.getSuperClassGenericType(getClass());
        this.isBusiness = Reflections.isField(entityClass, "addUserId");//判断这个实体是否是商务数据
    }

    /**
     * 获取该Controller使用的默认Service
     *
     * @return
     */
    protected abstract IGeneralService<T> getDefaultService();

    /**
     * viewPath应只设置具体业务模块的路径如 :/module/post/
     *
     * @return
     */
    protected abstract String getViewPath();

    @Override
    public String getDefaultRedirectReturnUrl() {
        // Used by getRedirectReturnUrl when the request carries no return path: "list" followed by
        // the DataDict value, prefixed there with "redirect:".
        return LIST_VIEW_NAME + DataDict.getString("DEFAULT_URL_SUFFIZ");
    }

    /**
     * 获取实体
     *
     * @param id
     * @return
     * @throws Exception
     */
    protected T getEntity(PK id) throws Exception {
        // Save needs an object to bind onto, so an id with no stored record yields a fresh
        // instance; newInstance either returns an object or throws, never null.
        T entity = this.getModelById(id);
        if (entity != null) {
            return entity;
        }
        return entityClass.newInstance();
    }

    protected T getModelById(PK id) {
        // A null id, or one whose toString() is empty such as an empty id parameter, means "no
        // entity" and skips the service lookup.
        if (id != null && !id.toString().isEmpty()) {
            return this.getDefaultService().findById(id);
        }
        return null;
    }

    /**
     * 初始化实体
     *
     * @param id
     * @param modelAndView
     * @param request
     * @return
     * @throws Exception
     */
    protected T initEntity(PK id, ModelAndView modelAndView, HttpServletRequest request) throws Exception {
        // A missing entity is replaced by a new instance and put into the model only when a
        // ModelAndView is given; with a null modelAndView, onEntity and the caller can receive
        // null.
        T entity = this.getModelById(id);
        if (modelAndView != null) {
            if (entity == null) {
                entity = entityClass.newInstance();
            }
            modelAndView.addObject(ENTITY_ATTRIBUTE_NAME, entity);
        }
        // The onEntity hook runs after the entity is in the model; validateErrorAfterWith calls it
        // again so a redisplayed form gets the same supporting data.
        this.onEntity(entity, modelAndView, request);
        return entity;
    }

    protected void onEntity(T entity, ModelAndView mav, HttpServletRequest request) {
    }

    /**
     * Overridden to map the "return" path with EAclLevel.SESSION; the result is the inherited
     * redirect from getRedirectReturnUrl.
     */
    @Override
    @RequestMapping(value = "return", description = "返回", aclLevel = EAclLevel.SESSION)
    public String doReturn(HttpServletRequest request) {
        return super.doReturn(request);
    }

    /******************************** list区域 开始 ************************************/
    /**
     * 列出所有
     *
     * @param page
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "list", description = "管理界面")
    public ModelAndView list(Page<T> page, HttpServletRequest request, HttpServletResponse response) {
        ModelAndView modelAndView = createModelAndView();
        // Filters are built from the request before the hooks run, so beforeList can still adjust
        // the page or the filters before onList queries.
        ListPropertyFilter filters = JpaWebUtils.buildPropertyFilters(request);
        beforeList(page, filters, request, response);//空方法，可覆盖
        onList(page, filters, modelAndView);//调用数据访问层方法，可覆盖
        afterList(page, modelAndView, request, response);//空方法，可覆盖
        return modelAndView;
    }

    /**
     * 在调用数据访问层之前
     *
     * @param page
     * @param filters
     * @param request
     * @param response
     */
    protected void beforeList(Page<T> page, ListPropertyFilter filters, HttpServletRequest request, HttpServletResponse response) {
    }

    /**
     * 调用数据访问层
     *
     * @param page
     * @param filters
     */
    protected void onList(Page<T> page, ListPropertyFilter filters, ModelAndView modelAndView) {
        // The default column applies only when no order column is requested or the requested one
        // already is the default, and then the direction is forced to desc. For example, orderBy
        // "name" with "asc" passes through unchanged, while orderBy "addTime" with "asc" becomes
        // desc.
        if (isBusiness) { // business 按添加时间排序
            if (page.getOrderBy() == null || "".equals(page.getOrderBy()) || "addTime".equals(page.getOrderBy())) {
                page.setOrderBy("addTime");
                page.setOrder("desc");
            }
        } else { // 默认用id来排序
            if (page.getOrderBy() == null || "".equals(page.getOrderBy()) || "id".equals(page.getOrderBy())) {
                page.setOrderBy("id");
                page.setOrder("desc");
            }
        }
        // The service's returned page replaces only the local reference and is what the view sees
        // as "page"; afterList still receives the page object list was called with.
        page = this.getDefaultService().findPagesByFilters(page, filters);
        modelAndView.addObject("page", page);
        modelAndView.setViewName(this.getViewPath() + LIST_VIEW_NAME);
    }

    /**
     * 在调用数据访问层之后
     *
     * @param page
     * @param modelAndView
     * @param request
     * @param response
     */
    protected void afterList(Page<T> page, ModelAndView modelAndView, HttpServletRequest request, HttpServletResponse response) {
    }
    /******************************** list区域 结束 ************************************/

	/******************************** create区域 开始 ************************************/

    /**
     * 新建
     *
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "create", description = "新增")
    public ModelAndView create(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = createModelAndView();
        modelAndView.setViewName(this.getViewPath() + INPUT_VIEW_NAME);
        // Passing a null id makes initEntity always produce a new instance of T and add it to the
        // model before onCreate runs.
        this.onCreate(this.initEntity(null, modelAndView, request), modelAndView, request, response);
        return modelAndView;
    }

    protected void onCreate(T entity, ModelAndView modelAndView, HttpServletRequest request, HttpServletResponse response) {
    }
    /******************************** create区域 结束 ************************************/

	/******************************** update区域 开始 ************************************/

    /**
     * 更新
     *
     * @param id
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "update", description = "修改")
    public ModelAndView update(@RequestParam(value = "id") PK id, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = createModelAndView();
        modelAndView.setViewName(this.getViewPath() + INPUT_VIEW_NAME);
        // If nothing is stored under the id, the form still gets a blank new instance rather than
        // an error.
        this.onUpdate(this.initEntity(id, modelAndView, request), modelAndView, request, response);
        return modelAndView;
    }

    protected void onUpdate(T entity, ModelAndView modelAndView, HttpServletRequest request, HttpServletResponse response) {
    }
    /******************************** update区域 结束 ************************************/

	/******************************** view区域 开始 ************************************/

    /**
     * 查询
     *
     * @param id
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "view", description = "查看")
    public ModelAndView view(PK id, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = createModelAndView();
        modelAndView.setViewName(this.getViewPath() + VIEW_VIEW_NAME);
        // Unlike update, a missing entity is not replaced: onView receives null and no entity
        // attribute is added, although the view name is still set. onView runs before the entity
        // is added to the model.
        T entity = this.getModelById(id);
        this.onView(entity, modelAndView, request, response);
        if (entity != null) {
            modelAndView.addObject(ENTITY_ATTRIBUTE_NAME, entity);
        }
        return modelAndView;
    }

    protected void onView(T entity, ModelAndView mav, HttpServletRequest request, HttpServletResponse response) {
    }
    /******************************** view区域 结束 ************************************/

	/******************************** save区域 开始 ************************************/

    /**
     * 保存数据
     *
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "save", description = "保存数据")
    public ModelAndView save(@RequestParam(value = "id") PK id, RedirectAttributes redirectAttributes, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = createModelAndView();
        // The redirect to the return URL is set first and kept on success; only the validation
        // branch replaces it with the input view.
        modelAndView.setViewName(this.getRedirectReturnUrl(request));
        // For an existing id, request parameters are bound onto the stored entity, so properties
        // not submitted keep their stored values; a blank id binds onto a new instance.
        T entity = getEntity(id);
        try {
            this.bindValidateRequestEntity(request, entity);
        } catch (ConstraintViolationException e) {
            modelAndView.addObject(ERRORS_NAME, e);
            modelAndView.addObject(ENTITY_ATTRIBUTE_NAME, entity);
            modelAndView.setViewName(this.getViewPath() + INPUT_VIEW_NAME);
            this.validateErrorAfterWith(entity, modelAndView, e, request, response);
            return modelAndView;
        }
        // The errors argument is always null here, because binding errors have already been
        // handled by the exception branch.
        this.beforeSave(entity, modelAndView, request, response, null);//校验后在保存
        // Stamping runs after beforeSave, so user and time fields set by that hook are overwritten
        // for business entities.
        if (entity != null && isBusiness) {
            this.addOrModifyUserInfo(request, entity);//添加或修改的用户信息
        }
        this.onSave(entity, modelAndView, request);
        // The flash message survives the redirect; an exception thrown in onSave skips both the
        // message and afterSave.
        redirectAttributes.addFlashAttribute(MESSAGE_NAME, "保存成功");
        this.afterSave(entity, modelAndView, request, response);
        return modelAndView;
    }

    /**
     * The default reuses onEntity, so model data prepared for the input form is also present when
     * the form is redisplayed after a failed validation.
     */
    protected void validateErrorAfterWith(T entity, ModelAndView mav, ConstraintViolationException e, HttpServletRequest request, HttpServletResponse response) {
        this.onEntity(entity, mav, request);
    }

    protected void beforeSave(T entity, ModelAndView modelAndView, HttpServletRequest request, HttpServletResponse response, BindException errors) {
    }

    protected void onSave(T entity, ModelAndView modelAndView, HttpServletRequest request) throws Exception {
        entity = this.getDefaultService().save(entity);
    }


    protected void afterSave(T entity, ModelAndView modelAndView, HttpServletRequest request, HttpServletResponse response) {
    }
    /******************************** save区域 结束 ************************************/

	/******************************** delete区域 开始 ************************************/

    /**
     * 删除
     *
     * @param id
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "delete", description = "删除")
    public String delete(@RequestParam(value = "id") PK id, RedirectAttributes redirectAttributes, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The id goes to the hooks and the service as received; the result is a redirect view name
        // from getRedirectReturnUrl rather than a ModelAndView.
        this.beforeDelete(id, request, response);//删除之前
        this.onDelete(id);
        redirectAttributes.addFlashAttribute(MESSAGE_NAME, "删除成功");
        this.afterDelete(id, request, response);//删除之后
        return this.getRedirectReturnUrl(request);
    }

    protected void beforeDelete(PK id, HttpServletRequest request, HttpServletResponse response) {
    }

    protected void onDelete(PK id) throws Exception {
        this.getDefaultService().deleteById(id);
    }

    protected void afterDelete(PK id, HttpServletRequest request, HttpServletResponse response) {
    }
    /******************************** delete区域 结束 ************************************/


}
