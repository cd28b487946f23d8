/*
 * Copies the shared fields of each base request model onto a newly created detailed request model
 * of the kind the JsonFormate overloads flatten. Every method reads only its argument and builds a
 * fresh object, so the class keeps no state between calls. Fields that are not copied, such as
 * inputFiles, stay at whatever the new object's construction sets.
 */
package com.veldatia.sdk.common;

import com.veldatia.sdk.models.InsertConvertFormatTaskBaseRequest;
import com.veldatia.sdk.models.InsertConvertFormatTaskRequest;
import com.veldatia.sdk.models.InsertHtmlConvertTaskBaseRequest;
import com.veldatia.sdk.models.InsertHtmlConvertTaskRequest;
import com.veldatia.sdk.models.InsertSpecifyConvertTaskBaseRequest;
import com.veldatia.sdk.models.InsertSpecifyConvertTaskRequest;
import com.veldatia.sdk.models.InsertTaskBaseRequest;
import com.veldatia.sdk.models.InsertTaskRequestDetail;

public class Parent2Child {

    /**
     * Each assignment is independent, so their order does not matter. inputFiles, inputNdsFile and
     * inputURL, which GetJsonString also writes, are not set here.
     */
    public InsertTaskRequestDetail ToInsertTaskRequestDetail(InsertTaskBaseRequest request){
        InsertTaskRequestDetail requestDetail= new InsertTaskRequestDetail();
        requestDetail.priority=request.priority;
        requestDetail.returnURL=request.returnURL;
        requestDetail.taskDescription=request.taskDescription;
        requestDetail.mainFile=request.mainFile;
        requestDetail.outLightURL=request.outLightURL;
        requestDetail.outLightData=request.outLightData;

        return  requestDetail;
    }

    /**
     * inputFiles, inputFileType and taskDescription are not set here, so they keep the new
     * object's initial values.
     */
    public InsertHtmlConvertTaskRequest ToInsertHtmlConvertTaskRequest(InsertHtmlConvertTaskBaseRequest request){
        InsertHtmlConvertTaskRequest requestDetail= new InsertHtmlConvertTaskRequest();
        requestDetail.priority=request.priority;
        requestDetail.returnURL=request.returnURL;
        requestDetail.modelName=request.modelName;
        requestDetail.assemblyFolder=request.assemblyFolder;
        requestDetail.viewerPath=request.viewerPath;
        requestDetail.viewerType=request.viewerType;
        requestDetail.outLightURL=request.outLightURL;
        requestDetail.outLightData=request.outLightData;

        return  requestDetail;
    }

    /**
     * No outLight fields are copied, matching the convert-format GetJsonString overload, which
     * writes none either.
     */
    public InsertConvertFormatTaskRequest ToInsertConvertFormatTaskRequest(InsertConvertFormatTaskBaseRequest request){
        InsertConvertFormatTaskRequest requestDetail= new InsertConvertFormatTaskRequest();
        requestDetail.priority=request.priority;
        requestDetail.returnURL=request.returnURL;
        requestDetail.taskDescription=request.taskDescription;
        requestDetail.mainFile=request.mainFile;
        requestDetail.outputExt=request.outputExt;
        requestDetail.formatType=request.formatType;
        requestDetail.rotation=request.rotation;
        requestDetail.color=request.color;
        requestDetail.dpi=request.dpi;


        return  requestDetail;
    }

    /**
     * Copies taskType and viewType along with the shared task fields; inputFiles and inputFileType
     * are not set.
     */
    public   InsertSpecifyConvertTaskRequest InsertSpecifyConvertTask(InsertSpecifyConvertTaskBaseRequest request) {
        InsertSpecifyConvertTaskRequest requestDetail= new InsertSpecifyConvertTaskRequest();
        requestDetail.priority=request.priority;
        requestDetail.returnURL=request.returnURL;
        requestDetail.taskDescription=request.taskDescription;
        requestDetail.mainFile=request.mainFile;
        requestDetail.outLightURL=request.outLightURL;
        requestDetail.taskType=request.taskType;
        requestDetail.viewType=request.viewType;
        requestDetail.outLightData=request.outLightData;

        return  requestDetail;
    }



}
