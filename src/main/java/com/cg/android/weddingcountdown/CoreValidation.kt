/*
 * Builds a fixed set of 31 countdown models and runs them through the shared list processing. Each
 * testN method asks the DBDataSource for a new model and uses one Calendar to set two instants:
 * tempCurrentTime, which varies by test, and countdownDate, which is always 2020-01-20 15:00:00 in
 * the default time zone. It then passes a set of units to CommonPresenterUtils.setUnitSelected and
 * sets the same colours and a numbered phrase. The start instants sit one second or one minute
 * either side of year, month, week, day, hour and minute boundaries before the target.
 * reloadTestCountdowns collects test0 to test30 in order and hands them to
 * CommonPresenterUtils.processCountdownList. No state is shared between calls, because each method
 * makes its own Calendar and model.
 */
package com.cg.android.weddingcountdown

import android.content.Context
import android.graphics.Typeface
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.utils.CommonPresenterUtils
import java.util.Calendar
import java.util.Date

/**
 * Holds only companion functions and no instance state, so callers use
 * CoreValidation.reloadTestCountdowns or a testN function directly without creating an instance.
 */
class CoreValidation {
    companion object {
        /**
         * Builds all 31 cases, test0 to test30, and returns the processed list. The context,
         * dbDataSource and typefaceList are passed through unchanged to processCountdownList, and
         * dbDataSource is also used by every testN to create its model. Each call asks
         * dbDataSource for 31 new models, so no model is reused from an earlier call.
         */
        fun reloadTestCountdowns(context: Context, dbDataSource: DBDataSource, typefaceList: List<Typeface>): ArrayList<MainCountdownModel> {
            // Holds the raw CountdownModel cases in the order they are added. That order is the
            // order processCountdownList receives, so list index N holds the model from testN.
            val testCdList = ArrayList<CountdownModel>()
            testCdList.add(test0(dbDataSource))
            testCdList.add(test1(dbDataSource))
            testCdList.add(test2(dbDataSource))
            testCdList.add(test3(dbDataSource))
            testCdList.add(test4(dbDataSource))
            testCdList.add(test5(dbDataSource))
            testCdList.add(test6(dbDataSource))
            testCdList.add(test7(dbDataSource))
            testCdList.add(test8(dbDataSource))
            testCdList.add(test9(dbDataSource))
            testCdList.add(test10(dbDataSource))
            testCdList.add(test11(dbDataSource))
            testCdList.add(test12(dbDataSource))
            testCdList.add(test13(dbDataSource))
            testCdList.add(test14(dbDataSource))
            testCdList.add(test15(dbDataSource))
            testCdList.add(test16(dbDataSource))
            testCdList.add(test17(dbDataSource))
            testCdList.add(test18(dbDataSource))
            testCdList.add(test19(dbDataSource))
            testCdList.add(test20(dbDataSource))
            testCdList.add(test21(dbDataSource))
            testCdList.add(test22(dbDataSource))
            testCdList.add(test23(dbDataSource))
            testCdList.add(test24(dbDataSource))
            testCdList.add(test25(dbDataSource))
            testCdList.add(test26(dbDataSource))
            testCdList.add(test27(dbDataSource))
            testCdList.add(test28(dbDataSource))
            testCdList.add(test29(dbDataSource))
            testCdList.add(test30(dbDataSource))

            // The safe cast checks only that the result is an ArrayList. Type erasure means the
            // MainCountdownModel element type is not checked at runtime. If the result is null or
            // some other List type, the elvis operator returns a new empty ArrayList, so callers
            // get a list and never null.
            return CommonPresenterUtils.processCountdownList(context, testCdList, dbDataSource, typefaceList) as? ArrayList<MainCountdownModel>
                    ?: ArrayList()
        }

        /**
         * Starts at 2019-01-20 14:59:00.001 and targets 2020-01-20 15:00:00.001, a gap of exactly
         * one year and one minute. Only YEAR and MONTH are passed to setUnitSelected. This is the
         * only case whose millisecond is 1 instead of 0.
         */
        fun test0(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            // Calendar.getInstance uses the default time zone and locale. Every instant built
            // below is therefore local wall-clock time, and the absolute gap in milliseconds
            // between the two instants depends on that zone.
            val testCalendar = Calendar.getInstance()
            // Setting the time to now is overwritten below. The six-field set replaces year
            // through second, and the following MILLISECOND set replaces the last field that would
            // still come from the clock.
            testCalendar.time = Date()

            // Calendar months are zero-based, so 0 is January. This overload of set writes YEAR,
            // MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND, and it does not touch
            // MILLISECOND.
            testCalendar.set(2019, 0, 20, 14, 59, 0)
            // Without this line the milliseconds of the moment the method ran would remain, and
            // the results would differ from run to run. Here the value is 1, so the start instant
            // is 14:59:00.001.
            testCalendar.set(Calendar.MILLISECOND, 1)
            // Calendar.time returns a new Date. Reusing testCalendar afterwards does not change
            // the value already stored in tempCurrentTime.
            cdModel.tempCurrentTime = testCalendar.time

            // The same Calendar is reused, so MILLISECOND keeps the 1 set above, and countdownDate
            // becomes 15:00:00.001. That leaves the gap to tempCurrentTime at exactly 1 year 0
            // months 0 days 0:01:00.
            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            // YEAR and MONTH are the only units passed in test0 to test3. WEEK and DAY are first
            // added in test4, and HOUR in test16.
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)

            // Every case uses this same font colour and background colour, so results differ only
            // by the two instants and the units passed to setUnitSelected.
            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            // The phrase carries the test number, which lets each processed entry be matched back
            // to the method that built it.
            cdModel.phrase = "my event test0"

            return cdModel
        }

        /**
         * Starts at 2019-01-20 15:00:01 and targets 2020-01-20 15:00:00, one second short of a
         * full year. By calendar fields that is 11 months to 2019-12-20 15:00:01, plus 30 days
         * 23:59:59 to the target, with only YEAR and MONTH passed.
         */
        fun test1(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2019, 0, 20, 15, 0, 1)
            // From this case on, MILLISECOND is set to 0, and the reused Calendar carries that 0
            // into countdownDate. Both instants therefore fall on whole seconds.
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test1"

            return cdModel
        }

        /**
         * Starts at 2019-02-20 14:59:01 (month 1 is February). February 20 to January 20 is 11
         * months, and 14:59:01 to 15:00:00 adds 59 seconds, so the gap is 11 months 0 days
         * 0:00:59.
         */
        fun test2(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2019, 1, 20, 14, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test2"

            return cdModel
        }

        /**
         * Starts at 2019-02-20 15:00:01, one second past the case above. The gap drops below 11
         * months, to 10 months plus 30 days 23:59:59, because December 20 to January 20 spans 31
         * days.
         */
        fun test3(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2019, 1, 20, 15, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test3"

            return cdModel
        }

        /**
         * Starts at 2019-11-20 14:59:01 (month 10 is November), a gap of 2 months and 59 seconds.
         * This is the first case that also passes WEEK and DAY, with the weeks and days both at
         * zero here.
         */
        fun test4(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            // Month 10 is November because months count from 0. November 20 to January 20 crosses
            // the year end, so both the year and month fields change between the two instants.
            testCalendar.set(2019, 10, 20, 14, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test4"

            return cdModel
        }

        /**
         * Starts at 2019-11-20 15:00:01, one second past the case above. The gap becomes 1 month
         * to 2019-12-20 15:00:01 plus 30 days 23:59:59, which is 4 weeks 2 days 23:59:59 when
         * weeks are taken out of the days.
         */
        fun test5(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2019, 10, 20, 15, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test5"

            return cdModel
        }

        /**
         * Starts at 2019-12-20 14:59:01 (month 11 is December), exactly one month and 59 seconds
         * before the target, with YEAR, MONTH, WEEK and DAY passed.
         */
        fun test6(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2019, 11, 20, 14, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test6"

            return cdModel
        }

        /**
         * Starts at 2019-12-20 15:00:01, one second less than a month before the target. The whole
         * gap is 30 days 23:59:59, or 4 weeks 2 days 23:59:59, with no whole month.
         */
        fun test7(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2019, 11, 20, 15, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test7"

            return cdModel
        }

        /**
         * Starts at 2019-12-24 14:59:01. December 24 to January 20 is 7 days to December 31 plus
         * 20 days, so the gap is 27 days 0:00:59, or 3 weeks 6 days 0:00:59.
         */
        fun test8(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2019, 11, 24, 14, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test8"

            return cdModel
        }

        /**
         * Starts at 2019-12-24 15:00:01, giving 26 days 23:59:59, or 3 weeks 5 days 23:59:59.
         * Compared with the case above, the last second pushes the day count down by one.
         */
        fun test9(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2019, 11, 24, 15, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test9"

            return cdModel
        }

        /**
         * Starts at 2020-01-14 14:59:01, the same year and month as the target. The gap is 6 days
         * 0:00:59, which is under one week.
         */
        fun test10(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 14, 14, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test10"

            return cdModel
        }

        /**
         * Starts at 2020-01-14 15:00:01, giving 5 days 23:59:59. This pairs with the case above to
         * cross a whole-day boundary within the same month.
         */
        fun test11(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 14, 15, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test11"

            return cdModel
        }

        /**
         * Starts at 2020-01-19 14:59:01, giving 1 day 0:00:59, the last case in this group with a
         * whole day left.
         */
        fun test12(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 19, 14, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test12"

            return cdModel
        }

        /**
         * Starts at 2020-01-19 15:00:01, giving 23:59:59 with zero days. HOUR is not passed in
         * this case, so the remaining time is under every unit given.
         */
        fun test13(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 19, 15, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test13"

            return cdModel
        }

        /**
         * Starts at 2020-01-19 15:59:01. From 15:59:01 to 15:00:00 the next day is 24 hours minus
         * 59:01, which is 23:00:59.
         */
        fun test14(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 19, 15, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test14"

            return cdModel
        }

        /**
         * Starts at 2020-01-19 16:00:01, giving 22:59:59, one second under 23 hours. test24 and
         * test25 repeat this pair of start times with HOUR added.
         */
        fun test15(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 19, 16, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate

            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test15"

            return cdModel
        }

        /**
         * Starts at 2020-01-12 14:59:01, giving 8 days 0:00:59, or 1 week 1 day 0:00:59. This is
         * the first case that also passes HOUR.
         */
        fun test16(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 12, 14, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            // HOUR joins YEAR, MONTH, WEEK and DAY from here through test30, and the order of the
            // setUnitSelected calls is the same in every case.
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test16"

            return cdModel
        }

        /**
         * Starts at 2020-01-12 15:00:01, giving 7 days 23:59:59, or 1 week 0 days 23 hours 59:59.
         */
        fun test17(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 12, 15, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test17"

            return cdModel
        }

        /**
         * Starts at 2020-01-12 15:59:01, giving 7 days 23:00:59, or 1 week 0 days 23 hours 0:59.
         */
        fun test18(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 12, 15, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test18"

            return cdModel
        }

        /**
         * Starts at 2020-01-12 16:00:01, giving 7 days 22:59:59, or 1 week 0 days 22 hours 59:59.
         */
        fun test19(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 12, 16, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test19"

            return cdModel
        }

        /**
         * Starts at 2020-01-13 14:59:01. January 13 to January 20 is exactly 7 days, so the gap is
         * 1 week 0 days 0 hours 0:59.
         */
        fun test20(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 13, 14, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test20"

            return cdModel
        }

        /**
         * Starts at 2020-01-13 15:00:01, one second short of a week, giving 6 days 23:59:59 with
         * zero weeks.
         */
        fun test21(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 13, 15, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test21"

            return cdModel
        }

        /**
         * Starts at 2020-01-13 15:59:01, giving 6 days 23:00:59, which tests the hour field just
         * after an hour boundary.
         */
        fun test22(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 13, 15, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test22"

            return cdModel
        }

        /**
         * Starts at 2020-01-13 16:00:01, giving 6 days 22:59:59, one second past the 23-hour mark
         * before the target.
         */
        fun test23(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 13, 16, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test23"

            return cdModel
        }

        /**
         * Same start as test14, 2020-01-19 15:59:01, giving 23:00:59, but here HOUR is passed as
         * well, so the two cases differ only in the units given.
         */
        fun test24(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            // This start instant matches test14 exactly. Only the unit list and the phrase tell
            // the two models apart.
            testCalendar.set(2020, 0, 19, 15, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test24"

            return cdModel
        }

        /**
         * Same start as test15, 2020-01-19 16:00:01, giving 22:59:59, now with HOUR passed.
         */
        fun test25(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 19, 16, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test25"

            return cdModel
        }

        /**
         * Starts on the target day at 13:59:01, giving 1 hour 0:59 with all higher units at zero.
         */
        fun test26(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 20, 13, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test26"

            return cdModel
        }

        /**
         * Starts at 14:00:01 on the target day, giving 59:59, one second under an hour.
         */
        fun test27(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 20, 14, 0, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test27"

            return cdModel
        }

        /**
         * Starts at 14:01:01 on the target day, giving 58:59.
         */
        fun test28(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 20, 14, 1, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test28"

            return cdModel
        }

        /**
         * Starts at 14:58:01 on the target day, giving 1:59, which leaves one whole minute.
         */
        fun test29(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 20, 14, 58, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test29"

            return cdModel
        }

        /**
         * Starts at 14:59:01 on the target day, giving 59 seconds, the smallest gap in the set and
         * under one minute.
         */
        fun test30(dbDataSource: DBDataSource): CountdownModel {
            val cdModel = dbDataSource.createNewCountdownModel()
            val testCalendar = Calendar.getInstance()
            testCalendar.time = Date()

            testCalendar.set(2020, 0, 20, 14, 59, 1)
            testCalendar.set(Calendar.MILLISECOND, 0)
            cdModel.tempCurrentTime = testCalendar.time

            testCalendar.set(2020, 0, 20, 15, 0, 0)
            val testDate = testCalendar.time
            cdModel.countdownDate = testDate
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.YEAR)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.MONTH)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.WEEK)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.DAY)
            CommonPresenterUtils.setUnitSelected(cdModel, CommonConstants.UNIT.HOUR)

            cdModel.fontColor = 0x231f20
            cdModel.backgroundColor = 0xffffff
            cdModel.phrase = "my event test30"

            return cdModel
        }
    }
}
