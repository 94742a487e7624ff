/*
 * Message with title, abstract, content, Integer msgType and sendId, and genTime and sendTime held
 * as mutable Date references.
 */
package com.lorretix.organization.model;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {

    public Integer msgId;

    public String msgTitle;

    public String msgAbstract;

    public String msgContent;

    public Integer msgType;

    public Integer sendId;

    public Date genTime;

    public Date sendTime;


}
