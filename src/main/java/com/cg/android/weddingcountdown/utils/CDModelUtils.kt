/*
 * Copies the units a stored CountdownEntity had onto a CountdownModel. Each unit flag is applied
 * one at a time through CommonPresenterUtils, and then heartbeats or kisses are applied together
 * with their rate.
 */
package com.cg.android.weddingcountdown.utils

import com.cg.android.countdownlibrary.CommonConstants.UNIT
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import com.cg.android.weddingcountdown.cg.models.CountdownEntity

object CDModelUtils {
    /**
     * Carries the old entity's unit flags over to the new model's unit mask. Heartbeats and
     * kisses are single units, so either one replaces the mask and keeps its value.
     */
    fun setCountdownUnits(countdownModel: CountdownModel, countdownEntity: CountdownEntity) {
        // The eight calendar-style units are applied in a fixed order, and each call passes its
        // entity flag as the selected state.
        CommonPresenterUtils.addToUnitsSelectedArray(countdownModel, UNIT.RANDOM, countdownEntity.isRandom)
        CommonPresenterUtils.addToUnitsSelectedArray(countdownModel, UNIT.YEAR, countdownEntity.isYear)
        CommonPresenterUtils.addToUnitsSelectedArray(countdownModel, UNIT.MONTH, countdownEntity.isMonth)
        CommonPresenterUtils.addToUnitsSelectedArray(countdownModel, UNIT.WEEK, countdownEntity.isWeek)
        CommonPresenterUtils.addToUnitsSelectedArray(countdownModel, UNIT.DAY, countdownEntity.isDay)
        CommonPresenterUtils.addToUnitsSelectedArray(countdownModel, UNIT.HOUR, countdownEntity.isHour)
        CommonPresenterUtils.addToUnitsSelectedArray(countdownModel, UNIT.MINUTE, countdownEntity.isMinute)
        CommonPresenterUtils.addToUnitsSelectedArray(countdownModel, UNIT.SECOND, countdownEntity.isSecond)
        // Heartbeat is checked first, so an entity with both flags set ends up with heartbeats,
        // and kisses apply only when heartbeat is off. When neither is set, the mask built above
        // is left as it is.
        if (countdownEntity.isHeartBeat) {
            CommonPresenterUtils.setSingleUnitWithValue(countdownModel, UNIT.HEARTBEAT, countdownEntity.heartBpm)
        } else if (countdownEntity.isKisses) {
            CommonPresenterUtils.setSingleUnitWithValue(countdownModel, UNIT.KISSES, countdownEntity.kisspd)
        }
    }
}
