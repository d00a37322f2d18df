/*
 * Carries a report type's label name and its number, both as plain string properties. Being
 * Serializable lets it be stored in a Bundle or Intent extra.
 */
package com.cq.xlgj.entity.base;

import java.io.Serializable;

/**
 * 举报类型 bean
 **/
public class ReportTypeBean implements Serializable {

    private String labelName;  //标签名称
    private String typeId;  //标签编号

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }


    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
