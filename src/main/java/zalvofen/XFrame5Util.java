package zalvofen;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.ui.ModelMap;

import xdataset5.XDataSet5;
import xdataset5.exception.XDataException;

import xdataset5util.XDataSet5Conv;

/**
 * Static helpers around the map built from one request. The entry "XFRAME5_XDATASET5" holds the
 * XDataSet5 and the model attribute "XFRAME5_OUTPUT" holds the output lists. Almost every method
 * catches any Exception, logs it and returns null, false or -1 instead of throwing.
 */
public class XFrame5Util {
    private static final Log log          = LogFactory.getLog(XFrame5Util.class) ;
    private static String    major_version= "XFrame5Util"                        ;
    private static String    minor_version= "20190213"                           ;
    
    
    /**
     * Description ;  request로 부터 HashMap 구성
     * @param  HttpServletRequest request
     * @param  HttpServletResponse response
     * @param  ModelMap model
     * @return Map<String, Object>   resultMap
     * @throws XDataException
     */
    public static Map<String, Object> xFrame5Map(HttpServletRequest request, HttpServletResponse response, ModelMap model ) 
        throws XDataException, UnsupportedEncodingException
    {
        try {
            /**
             * 사용자 요청 전문을 xdataset 객체로 변환
             **/
            XDataSet5 xDataSet5 = new XDataSet5(request, response) ;
			if (null != model)
				model.addAttribute(XFrame5View.XFRAME5_XDATASET5, xDataSet5);

            // The XDataSet5 is put into the converted map so it is part of the result.
            Map<String, Object> map = XDataSet5Conv.convXDataSetToXDataSetMap(xDataSet5) ;
            map.put(XFrame5View.XFRAME5_XDATASET5, xDataSet5) ;
        
        
            /**
             * request 파라미터 값들을 map에 추가한다.
             **/
            Enumeration enumeration = request.getParameterNames();
            // Request parameters are added last, so one named like a dataset or
            // "XFRAME5_XDATASET5" overwrites that entry.
            while( enumeration.hasMoreElements() ) {
                String key = (String) enumeration.nextElement();
                String[] values = request.getParameterValues(key);
                if( values != null ) {
                    // A single-valued parameter is stored as a String and a multi-valued one as a
                    // String[], so readers must check the type.
                    map.put(key, (values.length > 1) ? values : values[0] );
                }
            }            

            // Output lists can be added only after this, and it starts every request with an empty
            // output map.
            if(null != model)
        		XFrame5Util.initOutputData(model);
            
			return map;
		} catch (Exception e) {
			// On failure the caller gets null, though the model may already hold the dataset
			// attribute.
			log.error("xFrame5Map = " + e);
			return null;
		}   
    }
    
    /**
     * Description ;  userHeader 등을 설정한다.
     * @param  Map<String, Object>   input Map
     * @param  XDataSet5   xDataSet5 객체
     * @throws XDataException
     */
    @SuppressWarnings("unchecked")
    public static void setHeaderAndMessage(Map<String, Object> model, XDataSet5 xDataSet5) 
        throws XDataException
    {
		try {

			// All values are read before any setter runs, so a non-String value aborts before
			// anything is written.
			String userHeader  = (String)model.get(XFrame5View.XFRAME5_USER_HEADER) ;
			String errCode     = (String)model.get(XFrame5View.XFRAME5_ERR_CODE) ;
			String errDetail   = (String)model.get(XFrame5View.XFRAME5_ERR_DETAIL) ;
			String msgCode     = (String)model.get(XFrame5View.XFRAME5_MSG_CODE) ;
			String msgDetail   = (String)model.get(XFrame5View.XFRAME5_MSG_DETAIL) ;
			  
			// The user header is always set, as "" when absent.
			if(null == userHeader)
				userHeader = "";
			xDataSet5.setUserHeader(userHeader) ;
			
			if(null != msgCode)
			{
				if(null == msgDetail)
					msgDetail = "";
				xDataSet5.setMessage(msgCode, msgDetail);  
			}
			
			// Message and error are independent, so both can be set on the same response.
			if(null != errCode)
			{
				if(null == errDetail)
					errDetail = "";
				xDataSet5.setErrorMessage(errCode, errDetail);
			}
		} catch (Exception e) {
			log.error("setHeaderAndMessage = " + e);
		}
         
    }
    
    /**
     * Description ;  output 데이타 리스트를 설정한다.
     * @param  String               key
     * @param  List<?>              listData
     * @param  ModelMap             model
     * @throws XDataException
     */
	public static void setOutputData(String key, List<?> listData,
			ModelMap model) throws XDataException {
		try {
			// Needs initOutputData first; otherwise the NullPointerException is only logged and
			// the list is lost. The same key replaces an earlier list.
			HashMap<String, Object> outputDataMap = (HashMap) model.get(XFrame5View.XFRAME5_OUTPUT);
			outputDataMap.put(key, listData);
		} catch (Exception e) {
			log.error("setOutputData = " + e);
		}
	}
    
	public static void initOutputData(ModelMap model) throws XDataException {
		try {
			HashMap<String, Object> outputDataMap = new HashMap<String, Object>();
			// Replaces any output map already in the model, dropping lists added before.
			model.addAttribute(XFrame5View.XFRAME5_OUTPUT, outputDataMap);
		} catch (Exception e) {
			log.error("initOutputData = " + e);
		}
	}
    
    /**
     * Description ;  xDataSet5의 메타 정보를 로그로 출력한다.
     * @param  XDataSet5   xDataSet5 객체
     * @throws XDataException
     **/
    public static void printMetaInfo(XDataSet5 xDataSet5) 
        throws XDataException
    {
		try {
			log.info("Print Meta Info -------------------------") ;
			log.info("ScreenNo : "      + xDataSet5.getScreenNo()) ;
			log.info("IP : "            + xDataSet5.getTerminalIpAddress()) ;
			log.info("Map ID : "        + xDataSet5.getTransactionMapId()) ;
			log.info("User Header : "   + xDataSet5.getUserHeader()) ;
		} catch (Exception e) {
			log.error("printMetaInfo = " + e);
		}
    }

    public static void printMetaInfoMap(Map<String, Object> xf5Map) 
        throws XDataException
    {
    	// A missing dataset passes null on, and printMetaInfo logs its header line before failing.
    	XDataSet5 xDataSet5 = null;
		try {
			xDataSet5 = (XDataSet5)xf5Map.get(XFrame5View.XFRAME5_XDATASET5);
			printMetaInfo(xDataSet5);
		} catch (Exception e) {
			log.error("printMetaInfoMap = " + e);
		}
        
    }
    
    /**
     * Description ;  지정된 데이타세트명, 레코드인덱스, 컬럼명에 해당하는 데이타를 가져온다.
     * @param  Map<String, Object> input Map
     * @param  String datasetName      데이타세트명
     * @param  int recordIndex         레코드 인덱스
     * @param  String columnName       컬럼명
     * @param  String defaultValue     컬럼명에 해당하는 데이타가 없거나 빈 문자열일 경우 반환할 값
     * @return String                  해당 컬럼의 데이타
     * @throws XDataException
     **/
    @SuppressWarnings("unchecked")
    public static String getDataFromMap(Map<String, Object> inputDataMap, 
                                        String datasetName, 
                                        int recordIndex, 
                                        String columnName,
                                        String defaultValue)     
        throws XDataException
    {
        List<Map<String, Object>> recordList = null ;
        HashMap<String, Object> recordMap = null ;
        String resultData = "" ;

		try {

			// A missing or empty dataset and a null or "" column all yield defaultValue. An
			// out-of-range index or a non-String value yields null instead.
			recordList = (List) inputDataMap.get(datasetName);
			if (recordList != null && recordList.size() != 0) {
				recordMap = (HashMap) recordList.get(recordIndex);
				resultData = (String) recordMap.get(columnName);
			}

			if (resultData == null || resultData.equals(""))
				resultData = defaultValue;

			return resultData;
		} catch (Exception e) {
			log.error("getDataFromMap = " + e);
			return null;
		}
    }   
    
    /**
     * Description ;  지정된 데이타세트명, 레코드인덱스, 컬럼명에 해당하는 데이타를 가져온다.
     * @param  Map<String, Object> input Map
     * @param  String datasetName      데이타세트명
     * @param  int recordIndex         레코드 인덱스
     * @param  String columnName       컬럼명
     * @return String                  해당 컬럼의 데이타
     * @throws XDataException
     **/
    @SuppressWarnings("unchecked")
    public static  String getDataFromMap(Map<String, Object> inputDataMap, 
                                         String datasetName, 
                                         int recordIndex, 
                                         String columnName)
        throws XDataException
    {
        List<Map<String, Object>> recordList = null ;
        HashMap<String, Object> recordMap = null ;
        String resultData = "" ;

		try {

			// Unlike the five-argument variant, a missing or empty dataset returns "" but a
			// missing column returns null.
			recordList = (List) inputDataMap.get(datasetName);
			if (recordList != null && recordList.size() != 0) {
				recordMap = (HashMap) recordList.get(recordIndex);
				resultData = (String) recordMap.get(columnName);
			}

			return resultData;
		} catch (Exception e) {
			log.error("getDataFromMap = " + e);
			return null;
		}
    }   
    
    /**
     * Description ;  지정된 인덱스의 하나에 해당하는 레코드 전체를 Map으로 가져온다.
     * @param  Map<String, Object> input Map
     * @param  String datasetName       데이타세트명
     * @param  int nRecordIndex         레코드 인덱스
     * @return HashMap<String, Object>  하나의 레코드 정보가 담긴 맵
     * @throws XDataException
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> getRecordFromMap(Map<String, Object> inputDataMap, 
                                                           String datasetName, 
                                                           int nRecordIndex)
        throws XDataException
    {
        List<Map<String, Object>> recordList = null ;
        HashMap<String, Object> recordMap = null ;
		try {
			// Returns the stored record itself, so changes to it show in the input map. An
			// out-of-range index returns null.
			recordList = (List) inputDataMap.get(datasetName);
			if (recordList != null && recordList.size() != 0) {
				recordMap = (HashMap) recordList.get(nRecordIndex);
			}

			return recordMap;
		} catch (Exception e) {
			log.error("getRecordFromMap = " + e);
			return null;
		}
    }   
    
    /**
     * Description ;  지정된 인덱스의 하나에 해당하는 레코드 전체를 DataBean으로  가져온다.
     * @param  Map<String, Object> input Map
     * @param  String datasetName       데이타세트명
     * @param  int nRecordIndex         레코드 인덱스
     * @param  String recordDataBeanClassName  DataBean 클래스명
     * @return Object                   하나의 레코드 정보가 담긴 DataBean
     * @throws XDataException
     **/
    @SuppressWarnings("unchecked")
    public static Object  getRecordFromBean(Map<String, Object> inputDataMap, 
                                            String datasetName, 
                                            int nRecordIndex, 
                                            String recordDataBeanClassName)
        throws XDataException
    {
		try {
			List<Map<String, Object>> recordList = null;
			Class recordDataBeanClass = null;
			Object recordDataBean = null;
			Map<String, Object> map = null;

			// The bean is built first so that an empty dataset still returns a fresh instance. The
			// class needs an accessible no-argument constructor, or the result is null. The whole
			// XDataSet5 is converted again on each call.
			recordDataBeanClass = Class.forName(recordDataBeanClassName);
			recordDataBean = recordDataBeanClass.newInstance();

			map = XDataSet5Conv.convXDataSetToXDataSetBean((XDataSet5) inputDataMap
							.get(XFrame5View.XFRAME5_XDATASET5), recordDataBeanClassName);
			recordList = (List) map.get(datasetName);

			if (recordList != null && recordList.size() != 0) {
				recordDataBean = recordList.get(nRecordIndex);
			}

			return recordDataBean;
		} catch (Exception e) {
			log.error("getRecordFromBean = " + e);
			return null;
		}
    }   
    
    /**
     * Description ;  지정된 인덱스의 하나에 해당하는 레코드 전체를 DataBean으로  가져온다.
     * @param  Map<String, Object> input Map
     * @param  String datasetName       데이타세트명
     * @param  int recordIndex          레코드 인덱스
     * @param  Class recordDataBeanClass    DataBean 객체의 클래스
     * @return Object                   하나의 레코드 정보가 담긴 DataBean
     * @throws XDataException
     **/
    @SuppressWarnings("unchecked")
    public static Object  getBeanFromMap(Map<String, Object> inputDataMap, 
                                         String datasetName, 
                                         int recordIndex, 
                                         Class recordDataBeanClass)
        throws XDataException
    {
		try {
			List<Map<String, Object>> recordList = null;
			Object recordDataBean = null;
			HashMap<String, Object> recordMap = null;

			// Unlike getRecordFromBean, an empty or missing dataset returns null rather than a
			// fresh bean.
			recordDataBean = recordDataBeanClass.newInstance();

			recordList = (List) inputDataMap.get(datasetName);
			if (recordList == null || recordList.size() == 0)
				return null;
			recordMap = (HashMap) recordList.get(recordIndex);

			// Only public fields, including inherited ones, are filled. Each one is assigned, and
			// absent columns become null. A non-String field type makes the whole call return
			// null.
			Field[] classFields = recordDataBean.getClass().getFields();
			String fieldName = "";
			String resultData = "";
			Field field = null;
			for (Field fieldTemp : classFields) {
				fieldName = fieldTemp.getName();
				resultData = (String) recordMap.get(fieldTemp.getName());
				field = recordDataBean.getClass().getField(fieldName);
				field.set(recordDataBean, resultData);
			}

			return recordDataBean;
		} catch (Exception e) {
			log.error("getBeanFromMap = " + e);
			return null;
		}
    }
    
    /**
     * Description ;  지정된 데이타세트명, 레코드인덱스의 레코드가 업데이트된 레코드인지 여부를 판단
     * @param  Map<String, Object> input Map
     * @param  String datasetName       데이타세트명
     * @param  int nRecordIndex         레코드 인덱스
     * @return boolean                  업데이트된 레코드 인지 여부
     * @throws XDataException
     **/
    public static boolean isUpdateRecord(Map<String, Object> inputDataMap, 
                                         String datasetName, 
                                         int nRecordIndex)                                
        throws XDataException
    {
		try {
			// False on any failure, including a missing dataset, so it cannot be told apart from
			// "not updated".
			XDataSet5 xDataSet5 = (XDataSet5) inputDataMap.get(XFrame5View.XFRAME5_XDATASET5);
			return xDataSet5.isUpdateRecord(datasetName, nRecordIndex);

		} catch (Exception e) {
			log.error("isUpdateRecord = " + e);
			return false;
		}
    }   
    
    /**
     * Description ;  지정된 데이타세트명, 레코드인덱스의 레코드가 삭제된 레코드인지 여부를 판단
     * @param  Map<String, Object> input Map
     * @param  String datasetName       데이타세트명
     * @param  int nRecordIndex         레코드 인덱스
     * @return boolean                  삭제된 레코드 인지 여부
     * @throws XDataException
     **/
    public static boolean isDeleteRecord(Map<String, Object> inputDataMap, 
                                         String datasetName, 
                                         int nRecordIndex)                                
        throws XDataException
    {
		try {
			XDataSet5 xDataSet5 = (XDataSet5) inputDataMap.get(XFrame5View.XFRAME5_XDATASET5);
			return xDataSet5.isDeleteRecord(datasetName, nRecordIndex);
		} catch (Exception e) {
			log.error("isDeleteRecord = " + e);
			return false;
		}
    }   
    
    /**
     * Description ;  지정된 데이타세트명, 레코드인덱스의 레코드가 추가된 레코드인지 여부를 판단
     * @param  Map<String, Object> input Map
     * @param  String datasetName       데이타세트명
     * @param  int nRecordIndex         레코드 인덱스
     * @return boolean                  추가된 레코드 인지 여부
     * @throws XDataException
     **/
    public static boolean isInsertRecord(Map<String, Object> inputDataMap, 
                                         String datasetName, 
                                         int nRecordIndex)                                
        throws XDataException
    {
		try {
			XDataSet5 xDataSet5 = (XDataSet5) inputDataMap.get(XFrame5View.XFRAME5_XDATASET5);
			return xDataSet5.isInsertRecord(datasetName, nRecordIndex);
		} catch (Exception e) {
			log.error("isInsertRecord = " + e);
			return false;
		}
    }   
    
    /**
     * Description ;  지정된 데이타세트명에 해당하는 레코드만 가져온다.
     * @param  Map<String, Object> input Map
     * @param  String datasetName       데이타세트명
     * @return List<Map<String, Object>> 지정된 데이타세트명에 해당하는 모든 레코드 리스트
     * @throws XDataException
     **/
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getRecordListFromMap(Map<String, Object> inputDataMap, 
                                                                 String datasetName)
        throws XDataException
    {
		try {
			List<Map<String, Object>> recordList = null;
			// Returns the stored list itself, not a copy.
			recordList = (List) inputDataMap.get(datasetName);
			return recordList;
		} catch (Exception e) {
			log.error("getRecordListFromMap = " + e);
			return null;
		}   
    }
    
	/**
	 * Description ; 인풋맵에서 XDataSet을 뽑아냄.
	 * 
	 * @param Map
	 *            <String, Object> input Map
	 * @return XDataSet5 XDataSet5
	 * @throws XDataException
	 */
	public static XDataSet5 getXDataSetFromModel(Map<String, Object> model)
			throws XDataException
	{
		try {
			XDataSet5 xDataSet5 = (XDataSet5) model.get(XFrame5View.XFRAME5_XDATASET5);
			return xDataSet5;
		} catch (Exception e) {
			log.error("getXDataSetFromModel = " + e);
			return null;
		}
	}
    
    /**
     * Description ;  문자열의 HTML 태그 필터링
     * @param  String srcString      소스문자열
     * @return String tmpString      태그 필터링된 문자열
     * @throws XDataException
     **/
    protected static String replaceHTMLTagFilter(String srcString)  
        throws XDataException
    {
        String tmpString = srcString ;
        
		try {
    		
			// Order matters: &amp; is decoded after &lt; and &gt;, so "&amp;lt;" becomes "&lt;",
			// not "<". A null source is caught and returned as null.
			tmpString = tmpString.replaceAll("&lt;", "<");
			tmpString = tmpString.replaceAll("&gt;", ">");
			tmpString = tmpString.replaceAll("&amp;", "&");
			tmpString = tmpString.replaceAll("&apos;", "'");
			tmpString = tmpString.replaceAll("&quot;", "\"");
		} catch (Exception e) {
			log.error("replaceHTMLTagFilter = " + e);
		}
        
        
        return tmpString ;
    }

    public static String getFullVersion()
    {
        return major_version + " " + minor_version ;
    }
    
    public static String getVersion()
    {
        return major_version ;
    }    

    @SuppressWarnings("unchecked")
    public static List<String> getRowsToList(Map<String, Object> map, 
											 String strDataset, 
											 String strColumn) 
        throws XDataException
    {
        List<Map<String, Object>> recordList = null ;
        HashMap<String, Object> recordMap = null ;
        String recordData = "" ;
        List<String> resultList = new ArrayList<String>();

        try {
            recordList = (List) map.get(strDataset);
            
            // A null column gives "" for that row, so rows "A", null, "B" give ["A", "", "B"]. A
            // missing dataset returns null.
            for(int i=0; i < recordList.size(); i++) 
            {
                recordMap = (HashMap) recordList.get(i);
                
                recordData = "" ;
                if(recordMap.get(strColumn) != null )
                    recordData = (String) recordMap.get(strColumn);
                resultList.add(recordData);
            }
            
            return resultList;
            
		} catch (Exception e) {
			log.error("getRowsToList = " + e);
			return null;
		}
    }
    
    /**
     * Description ;  지정된 데이타세트의 전체 레코드 수를 구한다.
     * @param  Map<String, Object>      input Map
     * @param  String datasetName       데이타세트명
     * @return int                      레코드 수 (오류 시 -1)
     * @throws XDataException
     **/
    @SuppressWarnings("unchecked")
    public static int getCountFromMap(Map<String, Object> inputDataMap, 
                                      String datasetName)
        throws XDataException
    {
        List<Map<String, Object>> recordList = null ;
        try {
            
            recordList = (List) inputDataMap.get(datasetName);
            // -1 means the dataset is missing, which is distinct from 0 for an empty one.
            return recordList.size() ;
            
        } catch( Exception e ) {
			log.error("getCountFromMap = " + e);
			return -1;
		}
    }   
    
}
