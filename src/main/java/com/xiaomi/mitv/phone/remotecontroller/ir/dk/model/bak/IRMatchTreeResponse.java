/*
 * Response model whose data part carries a match tree header and a list of other match-list items.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.bak;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.util.List;

public class IRMatchTreeResponse  extends BaseResponse {
	public IRMatchResponse data;
	
	public static class IRMatchResponse{
		public List<IRMatchListData> others;
		public IRMatchTree tree;
	}

}
