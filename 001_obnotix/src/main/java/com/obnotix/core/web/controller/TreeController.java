/*
 * Provides the shared Spring MVC actions for managing tree-structured entities: listing, loading
 * child nodes as JSON, create and update forms, viewing, saving under a parent, deleting and
 * reordering. Each public action builds a ModelAndView whose view name is getViewPath() plus a
 * fixed suffix. It then calls protected before/on/after hooks in a fixed order, so subclasses
 * change behaviour by overriding hooks rather than the mapped methods. Data access goes through
 * the service from getDefaultService(), and entity lookup goes through getModelById, getEntity and
 * initEntity. The entity class, and whether it has an addUserId field, are resolved once in the
 * constructor and reused when creating blank entities and saving.
 */
package com.obnotix.core.web.controller;

import com.obnotix.core.entity.AbstractTreeEntity;
import com.obnotix.core.enums.EAclLevel;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.service.IGeneralTreeService;
import com.obnotix.system.web.dd.DataDict;
import com.obnotix.utils.Reflections;
import com.obnotix.web.utils.WebTreeHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.ConstraintViolationException;

import org.springframework.validation.BindException;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * T is the tree entity type handled by every action and PK its id type; subclasses supply the
 * service and the view path.
 */
public abstract class TreeController<T extends AbstractTreeEntity, PK> extends SimpleController {
  //实体对象引用
  private Class<T> entityClass;
  //是否为业务表
  private boolean isBusiness = false;
  /**
   * These view-name suffixes are appended to getViewPath(); the list name also serves as a request
   * mapping and as the start of the default redirect URL.
   */
  public static final String LIST_VIEW_NAME = "list";
  public static final String INPUT_VIEW_NAME = "input";
  public static final String VIEW_VIEW_NAME = "view";
  /**
   * Called on each data access without a null check, so every action depends on it returning a
   * service.
   */
  protected abstract IGeneralTreeService<T> getDefaultService();

  @SuppressWarnings("unchecked")
  public TreeController() {
    // getClass() is the concrete subclass, so the entity type is resolved from it once per
    // controller instance and later used by newInstance() for blank entities.
    this.entityClass = Reflections.getSuperClassGenericType(getClass());
    // Is true only for entity classes with an addUserId field; save calls addOrModifyUserInfo only
    // for these.
    this.isBusiness = Reflections.isField(this.entityClass, "addUserId");
  }

  /**
   * Concatenated directly with each suffix and no separator added; e.g. a path of "sys/menu/"
   * makes the list view "sys/menu/list".
   */
  protected abstract String getViewPath();

  /**
   * Overrides the inherited binder setup with an empty body, so this method registers no custom
   * editors.
   */
  @Override
  @InitBinder
  public void initBinder(WebDataBinder wdb) {

  }

  @Override
  public String getDefaultRedirectReturnUrl() {
    // Joins the list name with a suffix read from DataDict under DEFAULT_URL_SUFFIZ.
    return LIST_VIEW_NAME + DataDict.getString("DEFAULT_URL_SUFFIZ");
  }

  /**
   * Used by save: returns the stored entity for id, or a fresh instance when the id is blank or
   * nothing is found, so binding always has a target object.
   */
  protected T getEntity(PK id) throws Exception {
    T entity = getModelById(id);
    if (entity != null) {
      return entity;
    }
    // newInstance needs an accessible no-argument constructor on the entity class.
    return entityClass.newInstance();
  }

  protected T getModelById(PK id) throws Exception {
    // A null id, or one whose text is empty such as "", short-circuits to null without calling the
    // service.
    if (id == null || id.toString().isEmpty()) {
      return null;
    }
    return getDefaultService().findById(id);
  }

  /**
   * Only when a ModelAndView is given does this guarantee a non-null entity exposed under
   * ENTITY_ATTRIBUTE_NAME; with a null ModelAndView a missing entity stays null.
   */
  protected T initEntity(PK id, ModelAndView modelAndView,
          HttpServletRequest request) throws Exception {
    T entity = getModelById(id);
    if (modelAndView != null) {
      if (entity == null) {
        entity = entityClass.newInstance();
      }
      modelAndView.addObject(ENTITY_ATTRIBUTE_NAME, entity);
    }
    // onEntity always runs, after the model attribute is set, and may receive null when no
    // ModelAndView was passed.
    onEntity(entity, modelAndView, request);
    return entity;

  }

  /**
   * Hook for adding extra model data beside the entity; validateErrorAfterWith also calls it when
   * a save fails validation.
   */
  protected void onEntity(T entity, ModelAndView mav,
          HttpServletRequest request) {

  }

  /**
   * 返回上个流程
   *
   * @param request
   * @return String
   */
  @Override
  @RequestMapping(value = "return", description = "返回", aclLevel = EAclLevel.SESSION)
  public String doReturn(HttpServletRequest request) {
    // Delegates unchanged to the inherited implementation under this class's "return" mapping.
    return super.doReturn(request);
  }

  @RequestMapping(value = LIST_VIEW_NAME, description = "管理界面")
  public ModelAndView list(HttpServletRequest request,
          HttpServletResponse response) {
    ModelAndView modelAndView = createModelAndView();
    modelAndView.setViewName(getViewPath() + LIST_VIEW_NAME);
    // Hooks run in the order before, on, after; only afterList receives the ModelAndView, so model
    // data for the list page must be added there.
    this.beforeList(request, response);
    this.onList(request, response);
    this.afterList(modelAndView, request, response);
    return modelAndView;
  }

  /**
   * 加载树的子节点数据
   *
   * @param response
   */
  @ResponseBody
  @RequestMapping(value = "load", description = "异步加载管理界面数据")
  public void load(PK parentId, HttpServletRequest request,
          HttpServletResponse response) {
    // Only the direct children of parentId are fetched, so the client loads the tree one level per
    // request.
    List<T> allTrees = getDefaultService().findChildrensByPid(parentId);
    String jsonstring = WebTreeHelper
            .getTreeItemFromTreeEntity(allTrees.iterator(),
                    (parentId == null ? "" : parentId.toString())).toJsonString();
    // The tree JSON is embedded as a string value, so the response is an object whose single
    // treedata field holds JSON text that the client must parse again.
    Map<String, String> map = Collections.singletonMap("treedata", jsonstring);
    // The method returns nothing, so the response body is whatever jsonMapper writes here.
    jsonMapper.renderJson(map, response);
  }

  protected void beforeList(HttpServletRequest request,
          HttpServletResponse response) {

  }

  protected void onList(HttpServletRequest request,
          HttpServletResponse response) {
  }

  protected void afterList(ModelAndView modelAndView,
          HttpServletRequest request, HttpServletResponse response) {

  }

  @RequestMapping(value = "create", description = "新增")
  public ModelAndView create(HttpServletRequest request,
          HttpServletResponse response) throws Exception {
    ModelAndView modelAndView = createModelAndView();
    modelAndView.setViewName(getViewPath() + INPUT_VIEW_NAME);
    // A null id makes initEntity skip the lookup, so the form always gets a new blank entity.
    T entity = initEntity(null, modelAndView, request);
    this.onCreate(entity, modelAndView, request, response);
    return modelAndView;
  }

  protected void onCreate(T entity, ModelAndView modelAndView,
          HttpServletRequest request, HttpServletResponse response) {

  }

  @RequestMapping(value = "update", description = "修改")
  public ModelAndView update(@RequestParam(value = "id") PK id,
          HttpServletRequest request, HttpServletResponse response) throws Exception {
    ModelAndView modelAndView = createModelAndView();
    modelAndView.setViewName(getViewPath() + INPUT_VIEW_NAME);
    // If no entity matches the required id, initEntity still supplies a blank one, so the form
    // opens empty instead of failing.
    T entity = initEntity(id, modelAndView, request);
    this.onUpdate(entity, modelAndView, request, response);
    return modelAndView;
  }

  protected void onUpdate(T entity, ModelAndView modelAndView,
          HttpServletRequest request, HttpServletResponse response) {
  }

  @RequestMapping(value = VIEW_VIEW_NAME, description = "查看")
  public ModelAndView view(PK id,
          HttpServletRequest request, HttpServletResponse response) throws Exception {
    ModelAndView modelAndView = createModelAndView();
    modelAndView.setViewName(getViewPath() + VIEW_VIEW_NAME);
    // Unlike update, no blank entity is created: onView sees null for an unknown id and the entity
    // attribute is then left out of the model.
    T entity = this.getModelById(id);
    this.onView(entity, modelAndView, request, response);
    if (entity != null) {
      modelAndView.addObject(ENTITY_ATTRIBUTE_NAME, entity);
    }
    return modelAndView;
  }

  protected void onView(T entity, ModelAndView mav,
          HttpServletRequest request, HttpServletResponse response) {
  }

  @RequestMapping(value = "save", description = "保存数据")
  public ModelAndView save(
          @RequestParam("parentId") PK parentId, @RequestParam("id") PK id,
          final RedirectAttributes redirectAttributes,
          HttpServletRequest request, HttpServletResponse response) throws Exception {
    // Gives the existing entity for id or a new instance, so the same action handles insert and
    // update; request values are bound onto it below.
    T entity = getEntity(id);
    ModelAndView modelAndView = createModelAndView();
    // The view page is the default; the input page replaces it only on validation failure.
    modelAndView.setViewName(getViewPath() + VIEW_VIEW_NAME);
    modelAndView.addObject(ENTITY_ATTRIBUTE_NAME, entity);

    try {
      // Binding and validation come before the hooks so that beforeSave and onSave see the
      // submitted values.
      this.bindValidateRequestEntity(request, entity);
    } catch (ConstraintViolationException e) {
      modelAndView.addObject(ERRORS_NAME, e);
      modelAndView.addObject(ENTITY_ATTRIBUTE_NAME, entity);
      // On ConstraintViolationException nothing is saved: the input page is shown again with the
      // exception under ERRORS_NAME.
      modelAndView.setViewName(getViewPath() + INPUT_VIEW_NAME);
      this.validateErrorAfterWith(entity, modelAndView, e, request, response);
      return modelAndView;
    }
    // errors is always null here; validation problems are reported through the exception instead.
    this.beforeSave(parentId, entity, modelAndView, request, response, null);
    if (entity != null && this.isBusiness) {
      // Only entities with an addUserId field get user information set, and this happens before
      // onSave persists them.
      this.addOrModifyUserInfo(request, entity);
    }
    this.onSave(parentId, entity, modelAndView, request);
    redirectAttributes.addFlashAttribute(MESSAGE_NAME, "保存成功");
    this.afterSave(parentId, entity, modelAndView, request, response);
    return modelAndView;
  }

  protected void validateErrorAfterWith(T entity,
          ModelAndView mav, ConstraintViolationException e,
          HttpServletRequest request, HttpServletResponse response) {
    this.onEntity(entity, mav, request);
  }

  protected void beforeSave(PK parentId, T entity,
          ModelAndView modelAndView,
          HttpServletRequest request, HttpServletResponse response,
          BindException errors) {

  }

  protected void onSave(PK parentId, T entity,
          ModelAndView modelAndView,
          HttpServletRequest request) throws Exception {
    // The result of saveNode is assigned to the parameter only, so callers keep the entity object
    // they passed in.
    entity = getDefaultService().saveNode(parentId, entity);
  }

  protected void afterSave(PK parentId, T entity,
          ModelAndView modelAndView,
          HttpServletRequest request, HttpServletResponse response) {
  }

  @ResponseBody
  @RequestMapping(value = "delete", description = "删除")
  public String delete(@RequestParam("id") PK nodeId,
          final RedirectAttributes redirectAttributes,
          HttpServletRequest request, HttpServletResponse response) throws Exception {
    try {
      this.beforeDelete(nodeId, request, response);
      onDelete(nodeId);
      redirectAttributes.addFlashAttribute(MESSAGE_NAME, "删除成功");
      this.afterDelete(nodeId, request, response);
    } catch (BaseException e) {
      return "false";
    }
    return "true";
  }

  protected void beforeDelete(PK nodeId, HttpServletRequest request,
          HttpServletResponse response) {

  }

  protected void onDelete(PK nodeId) throws Exception {
    getDefaultService().deleteNodeById(nodeId);
  }

  protected void afterDelete(PK nodeId, HttpServletRequest request,
          HttpServletResponse response) {

  }

  @RequestMapping(value = "sort", description = "排序")
  public ModelAndView sort(PK parentId, PK currentId, Integer xh,
          HttpServletRequest request, HttpServletResponse response) {
    ModelAndView mav = createModelAndView();
    mav.setViewName(getViewPath() + "sort");
    // xh is passed unchanged to every hook and to the service sort call.
    this.beforeSort(mav, parentId, currentId, xh, request, response);
    this.onSort(mav, parentId, currentId, xh, request, response);
    this.afterSort(mav, parentId, currentId, xh, request, response);
    return mav;
  }

  protected void beforeSort(ModelAndView mav, PK parentId, PK currentId,
          Integer xh, HttpServletRequest request, HttpServletResponse response) {

  }

  protected void onSort(ModelAndView mav, PK parentId, PK currentId,
          Integer xh, HttpServletRequest request, HttpServletResponse response) {
    try {
      // The request values go into the model before the service call, so they are present even if
      // sorting fails.
      mav.addObject("parentId", parentId);
      mav.addObject("currentId", currentId);
      mav.addObject("xh", xh);
      mav.addObject("sortSet",
              getDefaultService().sort(parentId, currentId, xh));
    } catch (Exception e) {
      // Exceptions are printed and swallowed, so the sort view still renders, just without
      // sortSet.
      e.printStackTrace();
    }
  }

  protected void afterSort(ModelAndView mav, PK parentId, PK currentId,
          Integer xh, HttpServletRequest request, HttpServletResponse response) {

  }
}
