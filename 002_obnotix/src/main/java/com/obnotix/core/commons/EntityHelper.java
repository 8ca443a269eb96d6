/*
 * Reflection helpers for JPA-annotated entity classes. They pair fields with public accessor
 * methods, read members of class, field and relation annotations, and copy and compare entities
 * through those accessors. They also write an entity as a single XML element, read one back, and
 * build a registry from entity name to class by scanning jar files listed in a configuration file.
 * Most accessor-based operations go through getFieldsAndMethods, so its matching rules decide
 * which fields the other methods see. The only shared state is the registry cache, built once
 * under the class lock and then reused.
 */
package com.obnotix.core.commons;

import com.obnotix.core.entity.AbstractGeneralEntity;
import com.obnotix.core.entity.annotations.AnnoField;
import com.obnotix.core.exception.BaseException;
import com.obnotix.utils.DefaultXmlParser;
import com.obnotix.utils.Reflections;
import com.obnotix.utils.converter.DataConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 
 *  枚举所有实体工具
 * 
 */
public abstract class EntityHelper {

    /**
     * Receives failures that the lookups catch, and only when error logging is enabled; callers
     * still get null or a default value.
     */
    private static final Log logger = LogFactory.getLog(EntityHelper.class);
    /**
     * Cache for getEntityMappings(). It stays null until the first call, is then filled once, and
     * is handed out as the same map to every caller, so a change one caller makes is seen by all.
     */
    private static Map<String, Class> entityMappings;

    /**
     * 获取对象的所有字段与方法的对应关系
     * 
     * @param clazz 实体对象类
     * @param isGetter true：表示获取的是get方法；false：表示获取的是set方法
     * @return Map 
     */
    public static Map<Field, Method> getFieldsAndMethods(Class clazz, boolean isGetter) {
        // Keyed by Field and kept in insertion order, which follows the order of getMethods; the
        // JDK leaves that order unspecified. When two methods map to the same field, such as
        // getActive and isActive, the later one replaces the earlier.
        Map<Field, Method> results = new LinkedHashMap<Field, Method>();
        List<Field> fields = Reflections.getAllFields(clazz);

        // getMethods returns only public methods, inherited ones included, so a field whose
        // accessors are not public gets no entry and is invisible to every method built on this
        // map.
        Method[] methods = clazz.getMethods();
        for (Method m : methods) {
            // The prefix test is case-sensitive and needs no capital letter after the prefix, so
            // in getter mode a method named "issue" is read as field "sue" and getClass as
            // "Class". Such names count only if a field of that name exists.
            if ((isGetter && (m.getName().indexOf("get") == 0 || m.getName().indexOf("is") == 0))
                    || (!isGetter && m.getName().indexOf("set") == 0)) {

                // The derived name is compared case-insensitively, so getUserName matches a field
                // "userName" or "username"; the first field in list order wins.
                String name = getFieldNameByMethod(m);
                for (Field f : fields) {
                    if (name.equalsIgnoreCase(f.getName())) {
                        results.put(f, m);
                        break;
                    }
                }
            }
        }
        return results;
    }

    /**
     * Strips a leading "get" or "set" (three characters) before trying "is" (two), e.g. "setAge"
     * gives "Age" and "isValid" gives "Valid"; a name with neither prefix comes back unchanged.
     */
    private static String getFieldNameByMethod(Method m) {
        String name = m.getName();
        if (name.indexOf("get") == 0 || name.indexOf("set") == 0) {
            return name.substring(3);
        }
        if (name.indexOf("is") == 0) {
            return name.substring(2);
        }
        return name;
    }

    /**
     * 获取对象的所有字段与方法的对应关系
     *
     * @param clazz 实体对象类
     * @param isGetter true：表示获取的是get方法；false：表示获取的是set方法
     * @return Map 
     */
    public static Map<String, Method> getFNamesAndMethods(Class clazz, boolean isGetter) {
        // Re-keys the pairs by field name in a HashMap, so order is lost, and two fields sharing a
        // name collapse to one entry, the last one put winning.
        Map<String, Method> results = new HashMap<String, Method>();
        Map<Field, Method> map = getFieldsAndMethods(clazz, isGetter);
        for (Map.Entry<Field, Method> e : map.entrySet()) {
            results.put(e.getKey().getName(), e.getValue());
        }
        return results;
    }

    /**
     * 获取对象所有get方法
     *
     * @param clazz 实体对象类
     * @return Collection 
     */
    public static Collection<Method> getGetterMethods(Class clazz) {

        // Builds a fresh map on each call, so repeated calls repeat the full reflection scan.
        return getFieldsAndMethods(clazz, true).values();

    }

    /**
     * 获取对象所有set方法
     * 
     * @param clazz 实体对象类
     * @return Collection 
     */
    public static Collection<Method> getSetterMethods(Class clazz) {

        return getFieldsAndMethods(clazz, false).values();

    }

    /**
     * 获取对象所有字段名称
     *
     * @param clazz 实体对象类
     * @return Collection
     */
    public static Collection<String> getFieldNames(Class clazz) {

        // Only fields with a public getter or is-method appear; a field that has only a setter is
        // left out.
        return getFNamesAndMethods(clazz, true).keySet();
    }

    /**
     * 根据字段获取对应的get或set方法
     *
     * @param clazz 实体对象类
     * @param fieldName 字段名称
     * @param isGetter true：表示getter方法,false：表示setter方法
     * @return Method
     */
    public static Method getMethodByField(Class clazz, String fieldName, boolean isGetter) {
        // The lookup uses the exact field name, unlike the case-insensitive matching that built
        // the map, so "UserName" finds nothing for a field "userName". Returns null when the field
        // has no such accessor.
        return getFNamesAndMethods(clazz, isGetter).get(fieldName);
    }

    /**
     * 根据字段名称，获取实体对象的字段
     *
     * @param clazz 对象类
     * @param fieldName 字段名称
     * @return Field
     */
    public static Field getField(Class clazz, String fieldName) {

        List<Field> fields = Reflections.getAllFields(clazz);
        for (Field field : fields) {
            // Exact, case-sensitive match; the first such field in the order of
            // Reflections.getAllFields is returned, otherwise null.
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }

        return null;
    }

    /**
     * 返回实体字段与对应数据库字段数组
     * 
     * @param clazz 实体类
     * @return Map 包括字段与对应数据库字段名称
     */
    public static Map<String, String> getFieldColumns(Class clazz) {
        Map<String, String> fieldMap = new HashMap<String, String>();

        List<Field> fieldList = Reflections.getAllFields(clazz);

        for (Field field : fieldList) {
            // getDatabaseColumn takes the "name" member of the first annotation on the field that
            // has one, e.g. @Column(name="USER_ID") on field id puts id → USER_ID. @JoinColumn or
            // any other annotation with a name member counts too, and fields with a null or empty
            // result are left out.
            String column = EntityHelper.getDatabaseColumn(field);
            if (column != null && column.length() > 0) {
                fieldMap.put(field.getName(), column);
            }
        }

        return fieldMap;
    }

    /**
     * 获取实体属性值存储类型
     *
     * @param clazz 对象类
     * @param propName 属性名称,如schema,catalog等
     * @return Object
     */
    public static Object getEntityProperty(Class clazz, String propName) {
        Annotation[] annos = clazz.getAnnotations();
        for (Annotation anno : annos) {
            try {
                // An annotation without that member throws here and the next one is tried.
                return anno.annotationType().getMethod(propName).invoke(anno);
            }
            catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    /**
     * 获取实体属性值存储类型
     *
     * @param clazz 对象类
     * @param annoClass 注解类
     * @param propName 属性名称,如schema,catalog等
     * @return Object
     */
    @SuppressWarnings("unchecked")
    public static Object getEntityProperty(Class clazz, Class<? extends Annotation> annoClass, String propName) {

        // Checked first so that a missing annotation returns null quietly instead of logging a
        // failed reflective call on a null annotation.
        if (!hasAnnotation(clazz, annoClass)) {
            return null;
        }

        try {
            Annotation anno = clazz.getAnnotation(annoClass);
            // A member the annotation lacks raises NoSuchMethodException, which is logged and
            // turned into null.
            return annoClass.getMethod(propName).invoke(anno);
        } catch (Exception ex) {
            if (logger.isErrorEnabled()) {
                logger.error(ex);
            }
        }
        return null;
    }

    /**
     * 根据实体对象，获取映射表信息
     *
     * @param clazz 对象类
     * @param propName 属性名称,如schema,catalog等
     * @return Object
     */
    public static Object getTableProperty(Class clazz, String propName) {
        try {
            // Reads members of @Table such as name, schema or catalog; null when the class has no
            // @Table or the member is unknown.
            return EntityHelper.getEntityProperty(clazz, javax.persistence.Table.class, propName);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 获取实体对象名称（@Entity的name或类名）
     *
     * @param clazz 对象类
     * @return String
     */
    public static String getEntityName(Class clazz) {
        // The fallback is the fully qualified class name, e.g. "com.x.User", not the simple name.
        String name = clazz.getName();
        // Without @Entity the property is null and toString throws; the catch then returns the
        // class name.
        try {
            //  将@Entity注解的name作为实体名称
            String anno_name = EntityHelper.getEntityProperty(clazz, javax.persistence.Entity.class,
                    "name").toString();
            // @Entity with its default empty name also keeps the class name.
            if ((anno_name != null) && (!anno_name.equals(""))) {
                name = anno_name;
            }
        } catch (Exception e) {
            return name;
        }
        return name;
    }

    /**
     * 获取字段注释信息
     *
     * @param field 字段对象
     * @param propName 属性名称
     * @return Object
     */
    @SuppressWarnings("unchecked")
    public static Object getFieldProperty(Field field, String propName) {

        Annotation[] annotations = field.getAnnotations();
        for (Annotation anno : annotations) {
            try {
                // Uses the annotation object's runtime class, which exposes the annotation's
                // members. The first annotation on the field with a public no-argument method
                // named propName wins, so the result depends on annotation order when several have
                // that member.
                return anno.getClass().getMethod(propName).invoke(anno);
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    /**
     * 获取字段注释信息
     *
     * @param field 字段对象
     * @param annoClass 注解类型
     * @param propName 属性名称
     * @return Object
     */
    @SuppressWarnings("unchecked")
    public static Object getFieldProperty(Field field, Class<? extends Annotation> annoClass, String propName) {
        try {
            Annotation anno = field.getAnnotation(annoClass);
            // An absent annotation gives null without logging. Only reflective failures, such as
            // an unknown member name, are logged, with the class, field and annotation names for
            // context.
            if (anno == null) {
                return null;
            }

            return anno.getClass().getMethod(propName).invoke(anno);
        } catch (Exception ex) {
            String msg = "Class:" + field.getDeclaringClass().getName() + "; Field:" + field.getName() + "; Annotation:" + annoClass.getName();
            if (logger.isErrorEnabled()) {
                logger.error(msg, ex);
            }
        }
        return null;
    }

    /**
     * 获取字段属性值
     *
     * @param clazz 对象类
     * @param fieldName 字段名称
     * @param annoClass 注解类型
     * @param propName 属性名称
     * @return Object
     */
    public static Object getFieldProperty(Class clazz, String fieldName, Class<? extends Annotation> annoClass, String propName) {
        try {
            // getDeclaredField sees only fields declared directly on clazz, not inherited ones; an
            // unknown name is logged and yields null.
            return getFieldProperty(clazz.getDeclaredField(fieldName), annoClass, propName);
        } catch (Exception ex) {
            if (logger.isErrorEnabled()) {
                logger.error(ex);
            }

        }
        return null;
    }

    /**
     * 获取字段对应数据库字段名称
     *
     * @param field 字段对象
     * @return String
     */
    public static String getDatabaseColumn(Field field) {
        // The value is cast to String; a field without any annotation carrying a name member gives
        // null.
        return (String) getFieldProperty(field, "name");
    }

    /**
     * 根据传递的数据库字段值，获取对应的实体字段名称
     *
     * @param clazz 对象类
     * @param column 数据库字段名称
     * @return String
     */
    public static String getFieldByColumn(Class clazz, String column) throws BaseException {

        List<Field> fields = Reflections.getAllFields(clazz);
        for (Field field : fields) {
            Object data = null;
            // The @Column name is tried first and @JoinColumn only when no column name was found,
            // so a field annotated with both matches by its column name.
            if (hasAnnotation(field, Column.class)) {
                try {
                    data = getFieldProperty(field, Column.class, "name");
                } catch (Exception e) {
                }
            }
            if (data == null && hasAnnotation(field, JoinColumn.class)) {
                try {
                    data = getFieldProperty(field, JoinColumn.class, "name");
                } catch (Exception e) {
                }
            }
            // The comparison is exact and case-sensitive: column "USER_ID" does not match
            // @Column(name="user_id"). column must be non-null once a field with a mapped name is
            // reached, since equals is called on it.
            if (data != null && column.equals(data)) {
                return field.getName();
            }
        }

        // An empty string, not null, means no field maps to the column.
        return "";
    }

    /**
     * 获取实体类标注为主键的ID字段
     *
     * @param clazz 对象类型
     * @return String
     */
    public static String getKeyField(Class clazz) {
        List<Field> fields = Reflections.getAllFields(clazz);
        for (Field field : fields) {
            try {
                // The first @Id field in list order is returned, so with several @Id fields only
                // the first is reported; "" when there are none.
                Annotation anno = field.getAnnotation(Id.class);
                if (anno == null) {
                    continue;
                }

                return field.getName();
            } catch (Exception e) {
            }
        }

        return ""; //$NON-NLS-1$
    }

    /**
     * 获取实体对象，标注为主键的字段数据
     *
     * @param entity 实体对象
     * @return Object
     */
    public static Object getEntityKeyValue(Object entity) {
        // entity must be non-null, because getClass is called before any check.
        Class clazz = entity.getClass();
        String keyField = getKeyField(clazz);    //获取实体ID字段名称
        if (keyField == null || keyField.length() <= 0) {
            return null;
        }
        //  获取实体字段数据
        Method getter = getMethodByField(clazz, keyField, true);
        try {
            if (getter == null) {
                return null;
            }
            Object keyValue = getter.invoke(entity);
            //  如果是字符串，且为null或空值,则返回空字符串
            if (getField(clazz, keyField).getType().equals(String.class) && (keyValue == null || "".equals(keyValue.toString()))) {
                return "";
            }
            return keyValue;
        } catch (Exception e) {
            // Any reflective failure, including an exception thrown inside the getter, gives null.
            return null;
        }

    }

    /**
     * 根据实体对象，获取命名查询(NamedQueries)数组
     *
     * @param clazz 实体类型
     * @return Map<String,String>namedQueries 命名查询名值对
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getNamedQueries(Class clazz) {
        try {
            // Only the @NamedQueries container is read, so a class carrying a lone @NamedQuery
            // yields nothing. With no container the array is null, the loop throws, and the method
            // logs the error and returns null.
            NamedQuery[] queries = (NamedQuery[]) EntityHelper.getEntityProperty(clazz, NamedQueries.class, "value");
            Map<String, String> namedQueries = new HashMap<String, String>();
            for (NamedQuery namedQuery : queries) {
                Method methodName = NamedQuery.class.getMethod("name");
                Method methodQuery = NamedQuery.class.getMethod("query");
                // Keyed by query name; a duplicate name keeps the last query text.
                namedQueries.put(methodName.invoke(namedQuery).toString(), methodQuery.invoke(namedQuery).toString());
            }
            return namedQueries;
        } catch (Exception ex) {
            if (logger.isErrorEnabled()) {
                logger.error(ex);
            }

        }
        return null;
    }

    /**
     * 根据实体类及命名查询，获取查询脚本
     *
     * @param clazz 对象类型
     * @param queryName 实体中定义的命名查询名称
     * @return 该名称对应的查询脚本
     * @throws BaseException
     */
    public static String getEQLByNamedQuery(Class clazz, String queryName) throws BaseException {
        // Returns null when the name is not among the class's named queries.
        return getNamedQueries(clazz).get(queryName);
    }

    /**
     * 根据主键，判断实体是否相等
     *
     * @param entity1 实体1
     * @param entity2 实体2
     * @return boolean
     */
    public static boolean equalsByKey(Object entity1, Object entity2) {
        // The classes must be identical, so a subclass instance never equals a superclass instance
        // here, even with the same key.
        if (entity1.getClass().equals(entity2.getClass())) {
            Class clazz = entity1.getClass();
            //  获取对象ID
            String keyField = getKeyField(clazz);
            Method method = getMethodByField(clazz, keyField, true);
            try {
                Object keyData1 = method.invoke(entity1);
                Object keyData2 = method.invoke(entity2);
                // Two entities whose keys are both null are unequal, so entities without a key
                // value never match each other.
                return (keyData1 != null && keyData2 != null && keyData1.equals(keyData2));
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 将实体对象toString
     * 
     * @param entity 实体对象
     * @param extraProperties 一些额外与实体独立的属性
     * @return String xml格式字符串
     */
    public static String entityToString(Object entity, Map<String, Object> extraProperties) {
        return entityToString(entity, extraProperties, true, new ArrayList());
    }

    /**
     * 将实体对象toString,不包括实体对象的对应关系数据
     * 
     * @return String xml格式字符串
     */
    public static String entityToString(Object entity) {
        return entityToString(entity, null, true, new ArrayList());
    }

    /**
     * 将实体对象toString,不包括实体对象的对应关系数据
     * @param entity 实体对象
     * @param extraProperties 一些额外与实体独立的属性，如：checkbox等
     * @param relationship 保留参数，当前未使用
     * @param existObjects 已处理过的实体对象
     * @return String xml格式字符串
     */
    @SuppressWarnings("unchecked")
    private static String entityToString(Object entity, Map<String, Object> extraProperties, boolean relationship, List existObjects) {

        // existObjects is searched with equals, not identity; an entity already present produces
        // "" and is not written again.
        if (existObjects.contains(entity)) {
            return "";    //   对应关系对象已存在
        }

        Class clazz = entity.getClass();

        String entityName = EntityHelper.getEntityName(clazz);    //    获取实体名称

        List<String> listRelation = new ArrayList<String>();    //    存放不为null的对应关系字段数据

        // Added before any field is read, so the entity counts as handled even when reading its
        // fields fails.
        existObjects.add(entity);

        Set<Map.Entry<String, Method>> methods = getFNamesAndMethods(clazz, true).entrySet();
        StringBuffer sb = new StringBuffer();
        // Output has the form <Name a="v" ...>fully.qualified.Class</Name>. For
        // @Entity(name="User") with id 1 and name "a&b" it gives <User id="1"
        // name="a&amp;b">com.x.User</User>. Attribute order follows a HashMap and is unspecified.
        sb.append("<" + entityName);
        for (Map.Entry<String, Method> e : methods) {
            String fieldName = e.getKey();
            try {
                // A getter that throws is skipped silently, leaving that attribute out.
                Object fieldData = e.getValue().invoke(entity);

                // Only scalar values become attributes. Nulls, arrays, collections and
                // AbstractGeneralEntity values are skipped, so related entities are not written.
                if (fieldData == null || fieldData.getClass().isArray() || fieldData instanceof Collection) {
                    continue;
                }

                if (fieldData instanceof AbstractGeneralEntity) {
                    continue;
                }

                // escapeXml10 turns &, <, >, double and single quotes into entities, so a value
                // such as a"b stays inside its attribute.
                sb.append(" " + fieldName + "=\"" + StringEscapeUtils.escapeXml10(fieldData.toString()) + "\"");
            } catch (Exception e1) {
            }
        }
        //    写入不来自实体字段以外的数据
        if (extraProperties != null && extraProperties.size() > 0) {
            Set<Map.Entry<String, Object>> props = extraProperties.entrySet();
            for (Map.Entry<String, Object> e : props) {
                // Extra values go through String.valueOf, so a null value is written as the text
                // "null".
                sb.append(" " + e.getKey() + "=\"" + StringEscapeUtils.escapeXml10(String.valueOf(e.getValue())) + "\"");
            }
        }

        // The element text is the class's fully qualified name, even when the element itself is
        // named after @Entity.
        sb.append(">" + clazz.getName());
        //    写入对应关系字段数据
        if (listRelation.size() > 0) {
            sb.append("<relations>");
            for (String s : listRelation) {
                sb.append(s);
            }
            sb.append("</relations>");
        }
        sb.append("</" + entityName + ">");

        return sb.toString();
    }

    /**
     * xml转换为实体对象
     * @param clazz 实体类型
     * @param xmlData xml字符串
     * @param charset 字符集编码
     * @return Object 实体对象
     */
    public static Object getDataFromXml(Class clazz, String xmlData, String charset) {
        try {
            // The string is encoded with the given charset before parsing; an unknown charset
            // throws, and the method returns null.
            ByteArrayInputStream byteArray = new ByteArrayInputStream(xmlData.getBytes(charset));

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            //  禁止DOCTYPE声明，防止外部实体注入
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document xmlDocu = factory.newDocumentBuilder().parse(byteArray);
            // Takes the first element anywhere in the document whose tag equals getEntityName, the
            // same name entityToString writes. When there is none, node is null and the method
            // returns null.
            Node node = xmlDocu.getElementsByTagName(getEntityName(clazz)).item(0);
            // Needs an accessible no-argument constructor; a failure here also returns null.
            Object entity = clazz.newInstance();
            Map<String, Method> map = EntityHelper.getFNamesAndMethods(clazz, false);
            NamedNodeMap nnm = node.getAttributes();
            for (int i = 0; i < nnm.getLength(); i++) {
                Node attr = nnm.item(i);
                // Each attribute must match a field that has a setter. An attribute without one,
                // such as one written from extraProperties by entityToString, leaves method null
                // and makes the whole call return null instead of skipping that attribute.
                Method method = map.get(attr.getNodeName());
                // DataConverter turns the attribute text into the setter's single parameter type;
                // a conversion error also ends with null.
                method.invoke(entity, new DataConverter().convert(attr.getNodeValue(), method.getParameterTypes()[0]));
            }

            return entity;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 获取字段说明
     * @param field 实体字段对象
     * @return String 字段名称
     */
    public static String getFieldCaption(Field field) {
        String caption = "";
        try {
            // Without @AnnoField the property is null and toString throws; caption stays "", so,
            // as with a blank caption, the field name is used.
            caption = getFieldProperty(field, AnnoField.class, "caption").toString();
        } catch (Exception e) {
        }
        if (caption == null || caption.length() == 0) {
            caption = field.getName();
        }

        return caption;

    }

    /**
     * 获取字段的抓取方式(对于@OneToMany,@OneToOne,@ManyToMany,@ManyToOne标注的字段)
     * @param field 实体字段对象
     * @return FetchType 抓取类型
     */
    public static FetchType getFieldFetchType(Field field) {
        try {
            // With no relation annotation, both anno and method are null and invoke throws, which
            // returns EAGER. Otherwise the annotation's declared or default fetch value comes
            // back.
            Annotation anno = getFetchAnnotation(field);
            Method method = getFetchMethod(field, "fetch");
            return (FetchType) method.invoke(anno);
        } catch (Exception ex) {
            return FetchType.EAGER;
        }
    }

    /**
     * 获取字段对应的关联字段名称
     * @param field 实体字段对象
     * @return 字段名称被关联字段名称
     */
    public static String getLinkedFieldMaster(Field field) {
        Annotation anno = getFetchAnnotation(field);
        if (anno != null) {
            try {
                // @ManyToOne declares no mappedBy, so getFetchMethod logs the failure and returns
                // null and the result is ""; an unset mappedBy on the other relation types is also
                // "".
                Method method = getFetchMethod(field, "mappedBy");
                if (method != null && anno != null) {
                    return method.invoke(anno).toString();
                }
                return "";
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * 获取字段的关联注解(一对多、一对一、多对多、多对一)
     * @param field 实体字段对象
     * @return Annotation 关联注解
     */
    private static Annotation getFetchAnnotation(Field field) {
        Annotation[] annos = field.getAnnotations();
        for (Annotation anno : annos) {
            // Returns the first of @OneToMany, @OneToOne, @ManyToMany or @ManyToOne found on the
            // field; null means the field has no relation.
            if (OneToMany.class.isAssignableFrom(anno.annotationType()) || OneToOne.class.isAssignableFrom(anno.annotationType())
                    || ManyToMany.class.isAssignableFrom(anno.annotationType()) || ManyToOne.class.isAssignableFrom(anno.annotationType())) {
                return anno;
            }
        }

        return null;
    }

    /**
     * Looks the member up with getDeclaredMethod on the annotation type, so only members that type
     * declares, such as fetch or mappedBy, are found. Failures are logged and give null.
     */
    private static Method getFetchMethod(Field field, String propName) throws BaseException {
        Annotation anno = getFetchAnnotation(field);
        if (anno != null) {
            try {
                return anno.annotationType().getDeclaredMethod(propName);
            } catch (Exception ex) {
                if (logger.isErrorEnabled()) {
                    logger.error(ex);
                }

            }
        }

        return null;
    }

    /**
     * 判断类是否存在注解
     * @param clazz 对象类型
     * @param annoClass 注解类型
     * @return
     */
    public static boolean hasAnnotation(Class clazz, Class annoClass) {
        Annotation[] annos = clazz.getAnnotations();
        for (Annotation anno : annos) {
            // The annotation object's runtime class implements the annotation interface, so
            // passing the interface, e.g. Entity.class, matches. getAnnotations also reports
            // @Inherited annotations from superclasses.
            if (annoClass.isAssignableFrom(anno.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断字段是否存在注解
     * @param field 字段对象
     * @param annoClass 注解类型
     * @return 
     */
    public static boolean hasAnnotation(Field field, Class annoClass) {
        Annotation[] annos = field.getAnnotations();
        for (Annotation anno : annos) {
            // Same test as the class version, over the field's annotations.
            if (annoClass.isAssignableFrom(anno.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断对象类是否为实体
     * @param clazz 对象类
     * @return 是否存在Entity注解
     */
    public static boolean isEntity(Class clazz) {
        return hasAnnotation(clazz, Entity.class);
    }

    /**
     * 返回字段字段类型，如果字段类型为集合(Collection)，则
     * 返回集合中的元素的数据类型
     *
     * @param field  字段对象
     * @return Class 数据类型
     */
    public static Class getChildrenType(Field field) {
        Class dataType = field.getType();
        if (Collection.class.isAssignableFrom(dataType)) {
            // Parses the generic type text. For a List<com.x.Item> field the string
            // "java.util.List<com.x.Item>" splits at "<" into "java.util.List" and "com.x.Item>",
            // and the part before ">" names the element class.
            String typeName = field.getGenericType().toString();
            String[] parts = typeName.split("<");
            // A raw collection has no "<", so the collection type itself is returned.
            if (parts.length > 1) {
                try {
                    // With nested generics only the first argument's raw name is kept, e.g.
                    // List<Map<String,Object>> gives java.util.Map. A wildcard such as "? extends
                    // Item" can't be loaded and yields null.
                    return Class.forName(parts[1].split(">")[0]);
                } catch (Exception ex) {
                    return null;
                }
            }
        }

        return dataType;
    }

    /**
     * 判断两个对象值是否相等
     * 
     * @param data1 数据对象1
     * @param data2 数据对象2
     * @return boolean 
     */
    public static boolean equalsAllFields(Object data1, Object data2) {
        // Two nulls are equal; a null first argument with a non-null second is unequal.
        if (data1 == null) {
            if (data2 == null) {
                return true;
            } else {
                return false;
            }
        }
        if (!data1.getClass().equals(data2.getClass())) {
            return false;
        }
        Collection<Method> getters = getGetterMethods(data1.getClass());
        for (Method m : getters) {
            try {
                Object o1 = m.invoke(data1);
                Object o2 = m.invoke(data2);
                // Values from each getter-backed field must be both null or equal by equals; the
                // first mismatch returns false.
                if ((o1 == null && o2 == null) || (o1 != null && o2 != null && o1.equals(o2))) {
                } else {
                    return false;
                }
            } catch (Exception ex) {
                // A getter that throws is reported, and that field is treated as equal.
                ex.printStackTrace();
            }
        }

        return true;
    }

    /**
     * 设置实体的主实体属性值
     * 
     * @param detail 明细对象
     * @param master 主对象
     * @param masterFieldName 明细对象中主对象字段名称
     * @return Object 明细对象
     */
    public static Object setEntityMasterData(Object detail, Object master, String masterFieldName) throws BaseException {
        try {
            // masterFieldName names the master's relation field, e.g. items with
            // @OneToMany(mappedBy="order"). Its mappedBy value "order" selects the detail's
            // setOrder, which receives the master.
            Field masterField = getField(master.getClass(), masterFieldName);
            String detailFieldName = getLinkedFieldMaster(masterField);
            Method setter = getMethodByField(detail.getClass(), detailFieldName, false);
            setter.invoke(detail, master);
            return detail;
        } catch (Exception ex) {
            // Any failure, such as an unknown field, an empty mappedBy or a missing setter, is
            // rethrown as BaseException with the cause.
            throw new BaseException("设置实体的主对象时发生错误！", ex);
        }
    }

    /**
     * 设置实体的主实体属性值
     * 
     * @param detail 明细对象
     * @param master 主对象
     * @return Object 明细对象
     */
    public static Object setEntityMasterData(Object detail, Object master) throws BaseException {
        Set<Map.Entry<Field, Method>> fieldSet = getFieldsAndMethods(master.getClass(), false).entrySet();
        for (Map.Entry<Field, Method> e : fieldSet) {
            // Picks the first setter-backed master field whose type, or element type for
            // collections, equals the detail's exact class. A detail whose class matches nothing
            // is returned unchanged.
            if (getChildrenType(e.getKey()).equals(detail.getClass())) {
                return setEntityMasterData(detail, master, e.getKey().getName());
            }
        }

        return detail;
    }

    /**
     * 获取与实体存在@ManyToOne关联的主实体数据
     * 
     * @param entity 明细实体
     * @return Map 包括数据Pojo与对应字段
     */
    public static Map<Object, Field> getMasterData(Object entity) {
        Map<Object, Field> masterMap = new HashMap<Object, Field>();
        Set<Map.Entry<Field, Method>> fieldsAndMethods = getFieldsAndMethods(entity.getClass(), true).entrySet();
        for (Map.Entry<Field, Method> e : fieldsAndMethods) {
            if (hasAnnotation(e.getKey(), ManyToOne.class)) {
                try {
                    // Keyed by the related object itself, so a null reference becomes the null
                    // key. Fields pointing at equal masters collapse into one entry holding the
                    // last field seen.
                    masterMap.put(e.getValue().invoke(entity), e.getKey());
                } catch (Exception ex) {
                    if (logger.isErrorEnabled()) {
                        logger.error(ex);
                    }
                }
            }
        }

        return masterMap;
    }

    /**
     * 获取主实体与子实体对应关系的字段数组( @OneToMany类型)，如果传递的对象是class,则返回 
     * 有关联属性的字段
     * 
     * @param entity 主实体对象或对象类
     * @param childClass 子实体对象类
     * @return Collection 子实体对象集合
     */
    public static Collection getChildren(Object entity, Class childClass) {
        return (Collection) getChildrenProperty(entity, childClass, true);

    }

    public static Field getChildrenField(Class masterType, Class childType) {
        return (Field) getChildrenProperty(masterType, childType, false);
    }

    private static Object getChildrenProperty(Object value, Class childClass, boolean getValue) {
        // value must be an instance when getValue is true and a Class when it is false.
        Class clazz = getValue ? value.getClass() : (Class) value;
        Set<Map.Entry<Field, Method>> fieldsAndMethods = getFieldsAndMethods(clazz, true).entrySet();
        for (Map.Entry<Field, Method> e : fieldsAndMethods) {
            if (hasAnnotation(e.getKey(), OneToMany.class)) {
                // The field must be a Collection annotated @OneToMany whose element type, read by
                // getChildrenType, equals childClass exactly; the first such field wins.
                if (Collection.class.isAssignableFrom(e.getKey().getType()) && childClass.equals(getChildrenType(e.getKey()))) {
                    try {
                        if (getValue) {
                            // Returns whatever the getter returns; null when no field matches.
                            return (Collection) e.getValue().invoke(value);
                        }
                        return e.getKey();
                    } catch (Exception ex) {
                        if (logger.isErrorEnabled()) {
                            logger.error(ex);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 复制实体对象
     * 
     * @param source 源实体对象
     * @param target 目标实体对象
     * @return Object 复制后的实体对象
     */
    public static Object copyEntity(Object source, Object target) {
        // Driven by the target's setters: each setter-backed target field is filled from the
        // source getter for the same field name, and target fields without a matching source
        // getter keep their values.
        Set<Map.Entry<String, Method>> fieldAndSetter = getFNamesAndMethods(target.getClass(), false).entrySet();
        for (Map.Entry<String, Method> e : fieldAndSetter) {
            Method getter = getMethodByField(source.getClass(), e.getKey(), true);
            if (getter != null) {
                try {
                    Object fieldData = getter.invoke(source);
                    // The getter's result goes straight to the setter; a type mismatch or an
                    // exception in either skips only that field.
                    e.getValue().invoke(target, fieldData);
                } catch (Exception e1) {
                }
            }
        }

        return target;
    }

    /**
     * 复制实体对象
     * 
     * @param source 源实体对象
     * @param target 目标实体对象
     * @param fieldMap 自定义拷贝字段映射数组(fieldMap.key在target中存在;fieldMap.value在source中存在)
     * @return Object 复制后的实体对象
     */
    public static Object copyEntity(Object source, Object target, Map<String, String> fieldMap) {
        if (fieldMap == null) {
            // A null map falls back to copying every field whose name matches.
            return copyEntity(source, target);
        }
        Set<Map.Entry<String, String>> fieldSet = fieldMap.entrySet();
        for (Map.Entry<String, String> e : fieldSet) {
            // Keys name target fields and values name source fields, e.g. {"ownerName":"name"}
            // copies source.getName() into target.setOwnerName(); an entry lacking either accessor
            // is skipped.
            Method setter = getMethodByField(target.getClass(), e.getKey(), false);
            if (setter != null) {
                Method getter = EntityHelper.getMethodByField(source.getClass(), e.getValue(), true);
                if (getter != null) {
                    try {
                        Object fieldData = getter.invoke(source);
                        setter.invoke(target, fieldData);
                    } catch (Exception e1) {
                    }
                }
            }
        }

        return target;
    }

    /**
     * 实体集合复制,将一个集合中的对象复制到新的目标集合中
     * 
     * @param source 源集合对象
     * @param targetClass 目标集合类
     * @return Collection 复制后的集合
     */
    public static Collection copyEntitys(Collection source, Class<? extends Collection> targetClass) {
        if (source.isEmpty()) {
            // An empty input is returned as is, not as a new targetClass instance.
            return source;
        }
        Class clazz = source.iterator().next().getClass();
        // The first element's class decides everything: if it is not an entity, the input
        // collection itself is returned.
        if (EntityHelper.isEntity(clazz)) {
            try {
                Collection target = targetClass.newInstance();
                for (Object pojo : source) {
                    if (pojo != null) {
                        try {
                            // Each element is copied into a new instance of its own class through
                            // its no-argument constructor. Null elements and elements whose copy
                            // fails are left out of the result.
                            Object pojoClone = pojo.getClass().newInstance();
                            target.add(copyEntity(pojo, pojoClone));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                return target;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached when targetClass can't be instantiated, returning the input unchanged.
        return source;
    }

    /**
     * 取所有实体的映射信息
     * @return 实体映射数组，其中key为实体名称，value为实体类
     */
    public static synchronized Map<String, Class> getEntityMappings() {
        // Built once under the class lock; later calls return the cached map even if the
        // configured jars change.
        if (entityMappings == null) {
            Set<String> fileSet = getMappingJars();
            entityMappings = new HashMap<String, Class>();
            for (String f : fileSet) {
                Map<String, Class> map = EntityHelper.getEntityMappings(f);
                if (map != null) {
                    // A later jar overwrites an earlier jar's entry with the same entity name, and
                    // HashSet order decides which jar comes later. A missing jar gives null and is
                    // skipped.
                    entityMappings.putAll(map);
                }
            }
        }
        return entityMappings;
    }

    /**
     * 获取实体映射所在jar文件路径数组(从name为orm-files的xml文件中读取)
     * @return
     */
    private static Set<String> getMappingJars() {
        DefaultXmlParser parser = new DefaultXmlParser();
        // Reads the file named by AppInfo.__JQUICK_XML and collects the text of each jar element
        // under jquick_configurations/orm-files; a repeated path counts once.
        parser.setXmlFile(AppInfo.__JQUICK_XML);
        parser.setRootName("//jquick_configurations/orm-files");
        List<Element> children = parser.getChildren("jar", null);
        Set<String> fileSet = new HashSet<String>();
        for (Element e : children) {
            fileSet.add(e.getData().toString());
        }

        return fileSet;
    }

    /**
     * 取实体在jar文件中所有实体的映射信息
     * 
     * @param jarFilePath jar文件路径
     * @return 实体映射数组，其中key为实体名称或表名称，value为实体类
     */
    public static Map<String, Class> getEntityMappings(String jarFilePath) {
        File file = new File(jarFilePath);
        // A missing file yields null rather than an empty map.
        if (!file.exists()) {
            return null;
        }

        Map<String, Class> mappings = new HashMap<String, Class>();
        try (JarFile jarFile = new JarFile(file)) {
            Enumeration<JarEntry> enumJE = jarFile.entries();
            while (enumJE.hasMoreElements()) {
                JarEntry je = enumJE.nextElement();
                String name = je.getName();
                if (name.toLowerCase().endsWith(".class")) {
                    // Converts an entry path such as "com/x/User.class" into "com.x.User".
                    // Replacing "/" with "." keeps the length, so the original length is used for
                    // the cut.
                    String className = name.replaceAll("/", ".").substring(0, name.length() - ".class".length());
                    // Class.forName loads and initializes each class through this class's loader,
                    // so the jar must be visible to it. The first class that fails to load ends
                    // the scan, which logs the error and returns the entries found so far.
                    Class clazz = Class.forName(className);
                    if (hasAnnotation(clazz, Entity.class)) {
                        // Keyed by getEntityName, the @Entity name or the fully qualified class
                        // name; a repeated name keeps the later class.
                        mappings.put(EntityHelper.getEntityName(clazz), clazz);
                    }
                }
            }
            return mappings;
        } catch (Exception ex) {
            if (logger.isErrorEnabled()) {
                logger.error(ex);
            }
        }

        return mappings;
    }

    /**
     * 获取实体的所有字典集(由AnnoField注解定义)
     * @param clazz 实体类对象
     * @return Map<String,String>字典名称与字段数组
     */
    public static Map<String, String> getEntityDictName(Class clazz) {
        Map<String, String> dictnames = new HashMap<String, String>();
        List<Field> results = Reflections.getAllFields(clazz);
        for (Field field : results) {
            try {
                Object dictname = getFieldProperty(field, AnnoField.class, "dictname");
                // A null or empty dictname skips the field.
                if (dictname != null && !"".equals(dictname.toString())) {
                    // Fields sharing a dictionary are joined with commas in list order, e.g. sex
                    // and gender both with dictname "SEX" give {"SEX":"sex,gender"}.
                    if (dictnames.get(dictname.toString()) != null) {
                        dictnames.put(dictname.toString(), dictnames.get(dictname.toString()) + "," + field.getName());
                    } else {
                        dictnames.put(dictname.toString(), field.getName());
                    }
                }
            } catch (BaseException e) {
                e.printStackTrace();
            }
        }
        return dictnames;
    }

    /**
     * 判断实体是否有定义字典
     * 
     * @param clazz 实体类对象
     * @return boolean
     */
    public static boolean hasDict(Class clazz) {
        Map<String, String> dictnames = getEntityDictName(clazz);
        // True when at least one field has a non-empty dictname.
        return dictnames.size() > 0;
    }

    /**
     * 根据字段名称获取类型
     * <br/>支持嵌套：例如：roles.data
     * 
     * @param clazz 对象类型
     * @param fieldName 字段名称
     * @return Class 字段类型
     */
    public static Class<?> getTypeByFieldName(Class<?> clazz, String fieldName) {
        Field field = null;
        if (fieldName.indexOf(".") > -1) {
            // Dotted paths recurse on each segment's declared type: for "roles.data", roles is
            // found on clazz and data is looked up on roles' type, which for a collection field is
            // the collection class, not its element type.
            field = EntityHelper.getField(clazz, StringUtils.substringBefore(fieldName, "."));
            if (field != null) {
                return EntityHelper.getTypeByFieldName(field.getType(), StringUtils.substringAfter(fieldName, "."));
            }
        } else {
            field = EntityHelper.getField(clazz, fieldName);
        }
        if (field == null) {
            // A segment that can't be found throws IllegalArgumentException naming the class
            // searched and the path remaining at that level.
            throw new IllegalArgumentException("实体：" + clazz.getName() + ",找不到字段[" + fieldName + "].");
        }
        return field.getType();

    }
}
