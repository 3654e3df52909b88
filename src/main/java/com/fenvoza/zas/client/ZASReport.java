package com.fenvoza.zas.client;

import com.fenvoza.zas.client.core.code.ValidateStatus;
import com.fenvoza.zas.client.utility.ZASUtil;

import java.util.Map;

/**
 * Wraps one validation result: the status string, the message, the raw received map and the ticket
 * chosen from that map, with checks such as isVerified and isNormal based on the status. The
 * package-private constructors build a report from a status alone or from a received map; the
 * public constructor takes a status and a message.
 */
public class ZASReport extends ValidateStatus {
	private String status = null;
	private Map receiveData;
	private String message = null;
	private String ticket = null;

	ZASReport(String status) {
		this.status = status;
		// A null status becomes "nothing_received" with a fixed message. Any other status except
		// "errorTicketType" leaves message null.
		if(status == null){
			this.status = "nothing_received";
			message = "没有数据";
		}
		else if("errorTicketType".equals(status)){
			message = "错误的票据类型";
		}
	}

	ZASReport(Map receiveData) {
		// For an empty map, receiveData is not stored, so getReceiveData returns null for that
		// report.
		if (ZASUtil.isEmpty(receiveData)) {
			status = "nothing_received";
			message = "没有数据";
			return;
		}
		this.receiveData = receiveData;
		status = (String) receiveData.get(ZASConstant.KEY_V_RESULT);
		message = (String) receiveData.get(ZASConstant.KEY_V_MESSAGE);

		String ticketType = (String) receiveData.get(ZASConstant.KEY_TICKET_TYPE);
		// A missing or unrecognised ticket type, such as "TGT", leaves ticket null.
		if(ZASUtil.isNotEmpty(ticketType)){
			if(ticketType.equals(ZASConstant.TICKETTYPE_AT)){
				ticket = (String) receiveData.get(ZASConstant.KEY_AppTicket);
			}
			else if(ticketType.equals(ZASConstant.TICKETTYPE_PGT)){
				ticket = (String) receiveData.get(ZASConstant.KEY_PGTicket);
			}
			else if(ticketType.equals(ZASConstant.TICKETTYPE_PT)){
				ticket = (String) receiveData.get(ZASConstant.KEY_ProxyTicket);
			}
			else if(ticketType.equals(ZASConstant.TICKETTYPE_SYNC)){
				ticket = (String) receiveData.get(ZASConstant.KEY_SyncTicket);
			}
		}
	}

	public ZASReport(String status, String message) {
		this.status = status;
		if(status == null){
			this.status = "nothing_received";
		}
		this.message = message;
	}

	void setTicket(String ticket){
		this.ticket = ticket;
	}
	
	void report(String ticket) {
		this.ticket = ticket;
	}

	public Map getReceiveData() {
		return receiveData;
	}

	public String getStatus() {
		return status;
	}

	public boolean isVerified() {
		return "verified".equals(status);
	}
	
	public boolean isOperateSuccess(){
		return "op_success".equals(status);
	}
	
	public boolean isNormal(){
		// A "verified" status also counts as normal, while "op_success" does not.
		if("normal".equals(status)
				|| isVerified()){
			return true;
		}
		else{
			return false;
		}
	}

	public String getMessage(){
		return message;
	}

	public String getTicket() {
		return ticket;
	}
}
