package com.dravanex.heightscale.decoder;

import com.dravanex.heightscale.model.CompatHeightScaleConfigResult;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;

import java.util.UUID;

/**
 * The compat height scale (144). No frame of its own is in the tree: it speaks the sibling
 * HeightScaleDecoderImpl's frames, its 0x13 also carries the voice and user mode, and it answers
 * with 0x14 ([3..6]: weight unit, height unit, voice, user mode taken, 1 each), after which it
 * takes commands.
 */
public class HeightScaleCompatDecoderImpl extends HeightScaleDecoderImpl {

    /**
     * Set by the first 0x14 reply, so onStartInteracting fires once per decoder while later
     * replies only report results.
     */
    private boolean hasStartedInteracting;

    public HeightScaleCompatDecoderImpl(BleScale scale, BleUser user, HeightScaleDecoderCallBack callBack) {
        super(scale, user, callBack);
    }

    @Override
    protected int[] getVoiceAndUserMode() {
        // Read from the shared config on every call, so the current voice and user mode are sent.
        BleScaleConfig config = ScaleConfigManager.getInstance().getScaleConfig();
        return new int[]{config.getVoiceSet(), config.getUserMode().getCode()};
    }

    @Override
    public void decodeData(UUID service, byte[] data) {
        // Anything that is not a 0x14 frame of at least 7 bytes, null included, goes to the base
        // decoder.
        if (data == null || data.length < 7 || data[0] != 0x14) {
            super.decodeData(service, data);
            return;
        }
        CompatHeightScaleConfigResult result = new CompatHeightScaleConfigResult();
        // Each flag is true only for a byte of exactly 1; any other value is false.
        result.setChangeWeightUnitResult(data[3] == 1);
        result.setChangeHeightUnitResult(data[4] == 1);
        result.setChangeVoiceSetResult(data[5] == 1);
        result.setChangeUserModeResult(data[6] == 1);
        callback.onSetCompatConfigResult(result);
        if (!hasStartedInteracting) {
            hasStartedInteracting = true;
            callback.onStartInteracting();
        }
    }
}
