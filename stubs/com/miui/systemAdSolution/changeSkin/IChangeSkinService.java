package com.miui.systemAdSolution.changeSkin;

import android.os.RemoteException;

import com.miui.systemAdSolution.common.EnumPracle;

/**
 * Stand-in for the MIUI system ad service's remote interface: runs one ad command.
 */
public interface IChangeSkinService {
    String exec(EnumPracle pracle, String args) throws RemoteException;
}
