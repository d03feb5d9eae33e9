package zalvofen;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.view.AbstractView;

import xdataset5.XDataSet5;
import xdataset5.exception.XDataException;

import xdataset5util.XDataSet5Conv;

/**
 * model에 담긴 output 데이타를 xDataSet5 전문으로 변환하여 응답하는 View.
 */
public class XFrame5View extends AbstractView {

    public static final String XFRAME5_XDATASET5     = "XFRAME5_XDATASET5" ;
    public static final String XFRAME5_VIEW          = "xFrame5View" ;
    public static final String XFRAME5_OUTPUT        = "XFRAME5_OUTPUT" ;    
    public static final String XFRAME5_ERR_CODE      = "XFRAME5_ERR_CODE" ;
	public static final String XFRAME5_ERR_DETAIL    = "XFRAME5_ERR_DETAIL" ; 
	public static final String XFRAME5_MSG_CODE      = "XFRAME5_MSG_CODE" ;
	public static final String XFRAME5_MSG_DETAIL    = "XFRAME5_MSG_DETAIL" ;
	public static final String XFRAME5_USER_HEADER   = "XFRAME5_USER_HEADER" ;
    
    private Log          log          = LogFactory.getLog(this.getClass()) ;
     
    @Override
    protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request, HttpServletResponse response) 
        throws XDataException, IOException
    {
    	// The dataset from the model is reused so that the reply keeps the request's context.
    	// setInfo marks one newly built here, and the converters receive that flag.
    	XDataSet5 xDataSet5 = XFrame5Util.getXDataSetFromModel(model) ;
        boolean setInfo = false ;
        if(null == xDataSet5)
        {
            xDataSet5 = new XDataSet5(request, response) ;
            setInfo = true ;
        }
        
    	
        try{
              
            /**
             * 사용자가 생성한 outputDataBean을 xDataSet5로 설정
             **/
            setOutputDataToXDataSet(model, xDataSet5, setInfo) ;
            
            /**
             * header정보 및 message정보 설정
             **/
            XFrame5Util.setHeaderAndMessage(model, xDataSet5) ;


            /**
             * 전문을 사용자로 리턴
             **/
            xDataSet5.returnData() ;
        }
        catch(Exception e){
        	log.error("renderMergedOutputModel = " + e);
            // This reports the failure through the same dataset. A second failure is only logged,
            // so the response may stay empty.
            try {
	        	if(null == xDataSet5)
	                xDataSet5 = new XDataSet5(request, response);
	            
	            xDataSet5.setErrorMessage("XFrame5View error", e.toString());
	            xDataSet5.returnData() ;
            } catch (Exception ex){
            	log.error("renderMergedOutputModel-ex = " + ex);
            }
        }
    }
    
    
    /**
     * 개발자가 구성한 output 데이타를 xDataSet5 객체로 변환해서 설정하는 로직
     * @param model            업무모듈에서 구성한 model 객체
     * @param xDataSet5        request 정보로부터 구성된 xDataSet5 객체
     * @param setInfo          xDataSet5를 새로 생성했는지 여부
     * @throws XDataException
     */
    @SuppressWarnings("unchecked")
    protected void setOutputDataToXDataSet(Map<String, Object> model, XDataSet5 xDataSet5, boolean setInfo)
        throws XDataException, IllegalAccessException, InvocationTargetException, NoSuchMethodException
    {

    	try {

			// Without "XFRAME5_OUTPUT" the NullPointerException is logged here, and header and
			// message are still sent. Any other failure goes on to the caller, which replies with an error.
			Map<String, Object> OutputDataMap = (Map<String, Object>) model
					.get(XFRAME5_OUTPUT);

			Set<String> outputDataSetNameSet = OutputDataMap.keySet();
			for (String outputDataSetName : outputDataSetNameSet) {
				List<?> dataList = (List) OutputDataMap.get(outputDataSetName);

				// The conversion is chosen from the first element only, so every list must hold a
				// single record type.
				if (isDataTypeMap(dataList)) {
					XDataSet5Conv.convRecordDataMapListToXDataSet(dataList,
							xDataSet5, outputDataSetName, setInfo);
				} else {
					XDataSet5Conv.convRecordDataBeanListToXDataSet(dataList,
							xDataSet5, outputDataSetName, setInfo);
				}
			}
		} catch (Exception e) {
			log.error("setOutputDataToXDataSet = " + e);
			if (null != model.get(XFRAME5_OUTPUT))
				throw e;
		}
    }   
    
    /**
     * 데이타 리스트가 Map 레코드로 구성되었는지 판단한다. 빈 리스트는 Map으로 본다.
     * @param dataList
     * @return Map 레코드 리스트 여부
     * @throws XDataException
     */
    @SuppressWarnings("unchecked")
    protected boolean isDataTypeMap(List<?> dataList)
        throws XDataException
    {
        // An empty list counts as Map data, and a null list throws NullPointerException.
        if( dataList.size() == 0 ) {
            return true ;
        }
        
        if( dataList.get(0) instanceof Map) {
            return true ;
        }
        else {
            return false ;
        }
    }
}
