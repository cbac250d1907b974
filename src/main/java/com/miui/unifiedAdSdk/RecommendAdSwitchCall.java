/*
 * Runs one remote command: callRemoteMethod sends SET_RECOMMAND_AD_SWITCH_STATE with the given
 * string through IChangeSkinService.exec and returns exec's reply.
 */
package com.miui.unifiedAdSdk;

import android.os.RemoteException;

import com.miui.systemAdSolution.changeSkin.IChangeSkinService;
import com.miui.systemAdSolution.common.EnumPracle;
import com.xiaomi.ad.entity.unified.UnifiedAdCommandType;

/**
 * Both type arguments are String, matching the args parameter and the value that callRemoteMethod
 * returns.
 */
final class RecommendAdSwitchCall extends RemoteUnifiedAdService.CommonRunable<String, String> {
    RecommendAdSwitchCall(RemoteUnifiedAdService service, String args) {
        // Qualified super call: an inner CommonRunable needs its enclosing RemoteUnifiedAdService
        // instance.
        service.super(args);
    }

    @Override
    final String callRemoteMethod(IChangeSkinService iChangeSkinService, String args) throws RemoteException {
        // The command type is always SET_RECOMMAND_AD_SWITCH_STATE; args reach exec unchanged.
        EnumPracle<UnifiedAdCommandType> pracle = new EnumPracle<UnifiedAdCommandType>(UnifiedAdCommandType.SET_RECOMMAND_AD_SWITCH_STATE);
        StringBuilder sb = new StringBuilder();
        sb.append("exe command.").append("the command type is ").append(pracle.getValue().name())
                .append(";").append("the arags is ").append(args);
        // A RemoteException from exec is not caught here; it leaves through callRemoteMethod's
        // throws clause.
        return iChangeSkinService.exec(pracle, args);
    }

    /**
     * The exec result is ignored.
     */
    @Override
    final void dealResult(String result) {
    }
}
