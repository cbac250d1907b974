/*
 * Turns JSON match data into a MatchTree or a list of MatchEntry objects. getMatchTree reads the
 * tree header and its nodes, builds a one-key entry for each node that carries an IR code, then
 * appends the entries under "others" through the array form of getMatchData. That method maps each
 * entry's source string to a vendor code and hands its key object to KeyMatcher or DKMatcher by
 * that code, skipping entries it cannot handle. Parse errors are caught and logged, not thrown.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import android.util.SparseArray;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRZipKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.match.MatchEntry;
import com.xiaomi.mitv.phone.remotecontroller.ir.match.MatchTree;
import com.xiaomi.mitv.phone.remotecontroller.ir.match.MatchNode;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKMatcher;
import com.xiaomi.mitv.phone.remotecontroller.ir.keys.KeyMatcher;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DKDataParser {
	public static final String TAG = "DataParser";

	/**
	 * Returns null when rootObj is null or has no "data", otherwise a tree. Any exception ends the
	 * parse and the tree is returned as filled so far; a node with "ir_zip_key" but no "frequency"
	 * makes getInt throw, so later nodes and the "others" entries are left out.
	 */
	public static MatchTree getMatchTree(int deviceType,JSONObject rootObj) {
		MatchTree tree = null;

		// data
		if (rootObj != null && rootObj.has("data")) {
			JSONObject dataObj = null;
			try {
				dataObj = rootObj.getJSONObject("data");
				tree = new MatchTree();

				// only the "others" entries are used in this case
				if(AppConfig.isMatchTreeEnabled() && deviceType == 3) {
					if (dataObj.has("others")) {
						List<MatchEntry> otherEntries = getMatchData(deviceType, dataObj.getJSONArray("others"));
						tree.addEntries(otherEntries);
					}
					// This early return leaves the header fields, the pruning flag and the nodes
					// at their defaults.
					return tree;
				}

				
				//is_prunning_key
				if (dataObj.has("is_prunning_key")) 
					tree.pruningKey = dataObj.optBoolean("is_prunning_key");

				if (dataObj.has("tree")) {
					JSONObject treeObject = dataObj.getJSONObject("tree");

					// device
					if (treeObject.has("device"))
						tree.device = treeObject.getInt("device");
					// brand
					if (treeObject.has("brand"))
						tree.brand = treeObject.getInt("brand");
					// entries
					if (treeObject.has("entrys"))
						tree.entrys = treeObject.getInt("entrys");

					// root index
					if (treeObject.has("root_index"))
						tree.rootIndex = treeObject.getInt("root_index");

					// version
					if (treeObject.has("version"))
						tree.version = treeObject.getInt("version");

					// nodes
					if (treeObject.has("nodes")) {

						JSONArray nodesArray = treeObject.getJSONArray("nodes");

						// Nodes are keyed by their index, so two nodes with the same index keep
						// only the later one.
						SparseArray<MatchNode> nodes = new SparseArray<MatchNode>();
						int len = nodesArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject nodeObject = nodesArray.getJSONObject(i);
							MatchNode node = new MatchNode();

							// index
							node.index = nodeObject.getInt("index");

							// parent_index
							if (nodeObject.has("parent_index"))
								node.parentIndex = nodeObject
										.getInt("parent_index");

							// children_index
							if (nodeObject.has("children_index")) {

								JSONArray childrenIndexArray = nodeObject
										.getJSONArray("children_index");
								List<Integer> childrenIndex = new ArrayList<Integer>();
								for (int j = 0; j < childrenIndexArray.length(); j++) {
									int value = childrenIndexArray.getInt(j);
									childrenIndex.add(value);
								}

								node.childIndexes = childrenIndex;
							}

							// level
							if (nodeObject.has("level"))
								node.level = nodeObject.getInt("level");

							// The entry is attached to the node only in the ir_zip_key branch,
							// holding that single IRData with vendorId 0.
							MatchEntry entry = new MatchEntry(deviceType);
							// "ir_zip_key"
							if (nodeObject.has("ir_zip_key")) {
								IRData key = new IRData(102, new IRZipKey(
										nodeObject.getString("ir_zip_key")),
										nodeObject.getInt("frequency"));

								//"ir_zip_key_r"
								if (nodeObject.has("ir_zip_key_r"))
                                    key.zipKeyR = new IRZipKey(nodeObject.getString("ir_zip_key_r"));

								//"keyid"
								if (nodeObject.has("keyid"))
									key.keyName = nodeObject.getString("keyid");


								List<IRData> irDatas = new ArrayList<IRData>();
								irDatas.add(key);

								entry.irDataList = irDatas;
								entry.vendorId = 0;

								node.entry = entry;
							}

							// keysetids
							if (nodeObject.has("keysetids")) {
								JSONArray keysetArray = nodeObject
										.getJSONArray("keysetids");
								List<String> keysetIds = new ArrayList<String>();
								for (int j = 0; j < keysetArray.length(); j++) 
									keysetIds.add(keysetArray.getString(j));
								
								// The first keyset id becomes the entry's code id; an empty array
								// leaves node.keysetIds unset.
								if(keysetIds.size() > 0) {
									entry.codeId = keysetIds.get(0); 
									node.keysetIds = keysetIds;
								}
							}

							nodes.put(node.index, node);
						}
						// An empty nodes array leaves tree.nodes untouched.
						if (nodes.size() > 0)
							tree.nodes = nodes;
					}
				}
				if (dataObj.has("others")) {
					List<MatchEntry> otherEntries = getMatchData(deviceType, dataObj.getJSONArray("others"));
					tree.addEntries(otherEntries);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tree;
	}
	
	/**
	 * Reads the "data" array of rootObj and parses it. Returns null when rootObj is null or "data"
	 * is missing or not an array, since getJSONArray then throws and the exception is only logged.
	 */
	public  static  List<MatchEntry> getMatchData(int deviceType,JSONObject rootObj){
		List<MatchEntry> entries = null;
		if (rootObj != null) {
			JSONArray dataArray = null;
			try {
				dataArray = rootObj.getJSONArray("data");
			}catch (Exception e){
				e.printStackTrace();
			}

			if (dataArray != null)
				entries = getMatchData(deviceType, dataArray);

		}
		return entries;
	}
	/**
	 * Returns null only for a null array, otherwise a list, possibly empty, of the entries that
	 * parsed, had a handled vendor code and got a non-null IRData list.
	 */
	private static List<MatchEntry> getMatchData(int deviceType,JSONArray dataArray) {
		List<MatchEntry> entries = null;

		if (dataArray == null)
			return entries;
		
		entries = new ArrayList<MatchEntry>();
		for (int i = 0; i < dataArray.length(); i++) {
			// a broken entry is skipped, the others are still parsed
			try {
				List<IRData> irDatas = null;

				JSONObject entryObject = dataArray.getJSONObject(i);
				JSONObject keyArrayObject = entryObject
						.getJSONObject("key");



				// An empty key object is skipped before any vendor lookup.
				if (keyArrayObject == null || keyArrayObject.length() == 0) {
					continue;
				}

				MatchEntry entry = new MatchEntry(deviceType);

				// Stays -1 and is passed on to DKMatcher that way when the entry has no frequency.
				int frequency = -1;
				if (entryObject.has("frequency"))
					frequency = entryObject.getInt("frequency");

				// A missing "_id" throws and drops only this entry.
				entry.codeId = entryObject.getString("_id");

				String vendorStr = "";
				if(entryObject.has("source"))
					vendorStr = entryObject.getString("source");
				// Maps the "source" string to a vendor code. Without a match, entry.vendorId keeps
				// the value MatchEntry was built with.
				for (int j = 0; j < VendorCommon.VENDOR_ARRAY.size(); j++) {
					// Every slot is checked, so if two slots hold the same string the later key
					// wins.
					String v_str = VendorCommon.VENDOR_ARRAY.valueAt(j);
					if (vendorStr.equals(v_str)) {
						int v_key = VendorCommon.VENDOR_ARRAY.keyAt(j);
						entry.vendorId = v_key;
					}
				}

				// 1001 goes to KeyMatcher, and 0, 1003, 1004 and 1005 go to DKMatcher; any other
				// code logs the index and skips the entry.
				switch (entry.vendorId) {
				case 1001: {
					irDatas = KeyMatcher.matchKeys(deviceType, keyArrayObject);
					break;
				}
				case 0:
				case 1003:
				case 1004:
				case 1005: {
					LogUtil.init();
					int spId = 0;
					// For device type 3 with vendor 1004, the part after the last underscore of
					// the code id becomes spId: "abc_12" gives 12. A code id with no underscore is
					// parsed whole, and a non-numeric tail throws and drops the entry.
					if (deviceType == 3 && 1004 == entry.vendorId) {
						String id = entry.codeId;
						String[] as = id.split("_");
						int sourceIdIndex = as.length - 1;
						String source_id_str = as[sourceIdIndex];
						spId = Integer.valueOf(source_id_str);
					}
					irDatas = DKMatcher.getInstance().match(deviceType, keyArrayObject, frequency, entry.vendorId, spId);

					break;
				}
				default:
					LogUtil.d(TAG, "vendor false: " + i);
					continue;
				}

				

				// A matcher may return null, and then the entry is left out.
				if (irDatas == null) 
					continue;
				
				entry.irDataList = irDatas;
				entries.add(entry);

			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.d(TAG, "Exception: " + i);
			}
		}
		
		return entries;
	}
	

}
