/*
 * Serves the dictionary selection dialog. dictlistmain renders the main page with the three filter
 * parameters put back into the model. query fills a Page through the dictionary service and
 * renders the list view with the same filters. intoTree turns dictionary rows into script lines
 * for either a tree view or a multi-select view. Every view name comes from getViewPath, which
 * joins the fixed viewPath prefix with a short view name.
 */
package com.obnotix.system.web.controller.manager.common.dict;

import com.obnotix.common.dict.service.IDictService;
import com.obnotix.core.entity.BaseDict;
import com.obnotix.core.exception.BaseException;
import com.obnotix.core.query.Page;
import com.obnotix.rbac.interfaces.IDeptService;

import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/manager/common/dict/dialog/", description = "数据录入字典选择管理")
public class DialogController {
    /** 自动装配 字典 服务 */
    @Autowired
    protected IDictService      dictService;
    /** 自动装配 部门 服务 */
    @Autowired
    protected IDeptService   deptService;

    /**
     * The prefix has both a leading and a trailing slash, so view names are appended to it
     * directly.
     */
    private String viewPath = "/manager/common/dict/dialog/";

    /**
     * list分页查询数据录入字典（主界面）.
     */
    @RequestMapping(value = "dictlistmain", description = "list分页查询字典（主界面）")
    public ModelAndView dictlistmain(ModelAndView modelAndView,
                                @RequestParam("dictName") String dictName, @RequestParam("otherCondition") String otherCondition,
                                @RequestParam("condition") String condition) {
        modelAndView.addObject("dictName", dictName);
        modelAndView.addObject("condition", condition);
        modelAndView.addObject("otherCondition", otherCondition);
        modelAndView.setViewName(getViewPath("dictlistmain"));
        return modelAndView;

    }

    /**
     * 取控制器方法返回的视图View路径 /manager/common/dict/dialog/。
     */
    public String getViewPath(String viewName) {
        // For example, "dictlist" yields "/manager/common/dict/dialog/dictlist".
        return viewPath + viewName;
    }

    @RequestMapping(value = "query", description = "list分页查询字典（执行查询）")
    public ModelAndView query(Page<BaseDict> page, ModelAndView modelAndView,
                          @RequestParam("dictName") String dictName, @RequestParam("otherCondition") String otherCondition,
                          @RequestParam("condition") String condition) throws Exception {
        // The view gets the Page returned by the service, not the instance bound from the request.
        page = dictService.findDictListByCondition(page,dictName,otherCondition,condition);
        modelAndView.addObject("page", page);
        modelAndView.addObject("dictName", dictName);
        modelAndView.addObject("condition", condition);
        modelAndView.addObject("otherCondition", otherCondition);
        modelAndView.setViewName(getViewPath("dictlist"));
        return modelAndView;

    }

    @RequestMapping(value = "intoTree", description = "树状结构数据字典")
    public ModelAndView intoTree(ModelAndView modelAndView,String treetype,String dictName,String condition) throws BaseException{
        // In condition, each "@" is turned into a single quote. URL decoding runs only when "%20"
        // is still present. If decoding fails, the stack trace is printed and condition keeps its
        // value from after the replacement.
        if(condition!=null){
            if(condition.indexOf("@")>=0)condition = condition.replaceAll("@","'");
            if(condition.indexOf("%20")>=0) {
                try {
                    condition = URLDecoder.decode(condition,"UTF-8");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // dictName gets the same conditional URL decoding but no "@" replacement.
        if(dictName!=null){
            if(dictName.indexOf("%20")>=0) {
                try {
                    dictName = URLDecoder.decode(dictName,"UTF-8");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        BaseDict tdm=new BaseDict();
        // treetype "001" renders the dicttree view, "002" renders multiselect, and any other value
        // throws BaseException. treetype must be non-null, since equals is called on it.
        if(treetype.equals("001")){//treeSelect
            List<BaseDict> dictList=null;
            StringBuffer node = new StringBuffer();
            // StringUtils.isEmpty is true for both null and "", so either case falls through to
            // the unfiltered lookup by dictName alone.
            if(!StringUtils.isEmpty(condition)) {
                dictList=dictService.selectByTblNameZdlxCondition(dictName,condition);
                for(int i=0;i<dictList.size();i++){
                    tdm = dictList.get(i);
                    // Each row adds one line, prefixed with a carriage return, keyed
                    // "parent_code". A PARENT_DM that is null, empty or "0" is replaced by "1".
                    // For example, PARENT_DM "0", DM "12", MC "A" gives tree.nodes["1_12"] =
                    // "text:A";.
                    node.append("\rtree.nodes[\""+((tdm.getPARENT_DM()!=null&&!"".equals(tdm.getPARENT_DM())&&!"0".equals(tdm.getPARENT_DM()))?tdm.getPARENT_DM():"1")+"_"+tdm.getDM()+"\"] = \"text:"+tdm.getMC()+"\";");
                }
            }
            else {
                dictList=dictService.selectByTblNameZdlx(dictName);
                for(BaseDict dict:dictList){
                    node.append("\rtree.nodes[\""+((dict.getPARENT_DM()!=null&&!"".equals(dict.getPARENT_DM())&&!"0".equals(dict.getPARENT_DM()))?dict.getPARENT_DM():"1")+"_"+(dict.getDM())+"\"] = \"text:"+dict.getMC()+"\";");
                }
            }
            // All node lines go to the view as one string under "nodes"; an empty list yields an
            // empty string.
            modelAndView.addObject("nodes",node.toString());
            modelAndView.setViewName(getViewPath("dicttree"));
            return modelAndView;
        }
        else if(treetype.equals("002")){//多选
            // Builds nodes exactly as the "001" branch does; only the target view differs.
            List<BaseDict> dictList=null;
            StringBuffer node = new StringBuffer();
            if(!StringUtils.isEmpty(condition)) {//条件查询
                dictList=dictService.selectByTblNameZdlxCondition(dictName,condition);
                for(int i=0;i<dictList.size();i++){
                    tdm = dictList.get(i);
                    node.append("\rtree.nodes[\""+((tdm.getPARENT_DM()!=null&&!"".equals(tdm.getPARENT_DM())&&!"0".equals(tdm.getPARENT_DM()))?tdm.getPARENT_DM():"1")+"_"+tdm.getDM()+"\"] = \"text:"+tdm.getMC()+"\";");
                }
            }
            else {
                dictList=dictService.selectByTblNameZdlx(dictName);
                for(BaseDict dict:dictList){
                    node.append("\rtree.nodes[\""+((dict.getPARENT_DM()!=null&&!"".equals(dict.getPARENT_DM())&&!"0".equals(dict.getPARENT_DM()))?dict.getPARENT_DM():"1")+"_"+(dict.getDM())+"\"] = \"text:"+dict.getMC()+"\";");
                }
            }
            modelAndView.addObject("nodes",node.toString());
            modelAndView.setViewName(getViewPath("multiselect"));
            return modelAndView;
        }
        else{
            throw new BaseException("发生错误！");//选择树结构选择错误
        }
    }
}
