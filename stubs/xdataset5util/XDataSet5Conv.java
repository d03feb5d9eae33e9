/*
 * Stand-in for the outside xdataset5 library, which can't be had here: converts between
 * XDataSet5 datasets and Map or bean records (see README).
 */
package xdataset5util;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

import xdataset5.XDataSet5;
import xdataset5.exception.XDataException;

/**
 * XDataSet5와 Map/DataBean 레코드 사이의 변환.
 * setInfo(View가 XDataSet5를 새로 만들었는지 여부)는 이 JSON 형식에서는 쓸 곳이 없다.
 */
public class XDataSet5Conv {

    /** 요청 데이타세트명별로 레코드(컬럼명 -> 문자열 값)의 목록을 만든다. */
    public static Map<String, Object> convXDataSetToXDataSetMap(XDataSet5 xDataSet5)
    {
        Map<String, Object> map = new HashMap<String, Object>() ;
        for (Map.Entry<String, List<LinkedHashMap<String, String>>> dataset : xDataSet5.getDataSets().entrySet())
        {
            List<HashMap<String, Object>> recordList = new ArrayList<HashMap<String, Object>>() ;
            for (Map<String, String> record : dataset.getValue())
            {
                HashMap<String, Object> recordMap = new HashMap<String, Object>(record) ;
                recordMap.remove(XDataSet5.STATUS) ;
                recordList.add(recordMap) ;
            }
            map.put(dataset.getKey(), recordList) ;
        }
        return map ;
    }

    /** 요청 데이타세트명별로 지정된 클래스의 DataBean 목록을 만든다. 없는 속성의 컬럼은 건너뛴다. */
    public static Map<String, Object> convXDataSetToXDataSetBean(XDataSet5 xDataSet5, String recordDataBeanClassName)
        throws XDataException
    {
        Map<String, Object> map = new HashMap<String, Object>() ;
        try {
            Class<?> recordDataBeanClass = Class.forName(recordDataBeanClassName) ;
            for (Map.Entry<String, Object> dataset : convXDataSetToXDataSetMap(xDataSet5).entrySet())
            {
                List<Object> beanList = new ArrayList<Object>() ;
                for (Object record : (List<?>) dataset.getValue())
                {
                    BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(
                            recordDataBeanClass.getDeclaredConstructor().newInstance()) ;
                    for (Map.Entry<?, ?> column : ((Map<?, ?>) record).entrySet())
                    {
                        if (bean.isWritableProperty((String) column.getKey()))
                            bean.setPropertyValue((String) column.getKey(), column.getValue()) ;
                    }
                    beanList.add(bean.getWrappedInstance()) ;
                }
                map.put(dataset.getKey(), beanList) ;
            }
        } catch (ReflectiveOperationException e) {
            throw new XDataException("cannot make " + recordDataBeanClassName, e) ;
        }
        return map ;
    }

    /** Map 레코드 목록을 응답 데이타세트로 추가한다. */
    public static void convRecordDataMapListToXDataSet(List<?> dataList, XDataSet5 xDataSet5, String datasetName, boolean setInfo)
    {
        List<Map<String, String>> records = new ArrayList<Map<String, String>>() ;
        for (Object record : dataList)
        {
            Map<String, String> recordMap = new LinkedHashMap<String, String>() ;
            for (Map.Entry<?, ?> column : ((Map<?, ?>) record).entrySet())
                recordMap.put(String.valueOf(column.getKey()), toText(column.getValue())) ;
            records.add(recordMap) ;
        }
        xDataSet5.addOutputDataSet(datasetName, records) ;
    }

    /** DataBean 목록을 응답 데이타세트로 추가한다. "class"를 뺀 읽을 수 있는 속성이 컬럼이 된다. */
    public static void convRecordDataBeanListToXDataSet(List<?> dataList, XDataSet5 xDataSet5, String datasetName, boolean setInfo)
    {
        List<Map<String, String>> records = new ArrayList<Map<String, String>>() ;
        for (Object record : dataList)
        {
            BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(record) ;
            Map<String, String> recordMap = new LinkedHashMap<String, String>() ;
            for (PropertyDescriptor property : bean.getPropertyDescriptors())
            {
                if (bean.isReadableProperty(property.getName()) && !"class".equals(property.getName()))
                    recordMap.put(property.getName(), toText(bean.getPropertyValue(property.getName()))) ;
            }
            records.add(recordMap) ;
        }
        xDataSet5.addOutputDataSet(datasetName, records) ;
    }

    private static String toText(Object value)
    {
        return (null == value) ? null : value.toString() ;
    }
}
