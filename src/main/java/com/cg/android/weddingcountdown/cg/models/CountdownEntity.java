/*
 * Maps one countdown's settings to a row of TABLE_COUNTDOWN through ORMLite annotations. These
 * settings are its target date, order, phrase, font and colours, music, which time units to show,
 * animation and slideshow options, and per-orientation offsets. Its images are a foreign
 * collection that ORMLite fills from TABLE_IMAGES rows pointing back at this countdown. Each
 * defaultValue is a column default in the created table, not a Java initializer, so an instance
 * made with new starts with Java defaults (false, 0, null) until it is set or read from the
 * database. The getters and setters only read and write the matching field.
 */
package com.cg.android.weddingcountdown.cg.models;

import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TABLE_COUNTDOWN")
public class CountdownEntity {

    /**
     * Assigned by the database on insert and 0 before that; image rows refer to the countdown by
     * this key.
     */
    @DatabaseField(columnName = "COUNTDOWN_ID", generatedId = true)
    private int Id;

    @DatabaseField(columnName = "COUNTDOWN_ORDER")
    private long countdownOrder;

    @DatabaseField(columnName = "COUNTDOWN_DATE")
    private long countdownDate;

    @DatabaseField(columnName = "MUSIC")
    private String music;

    @DatabaseField(columnName = "MUSIC_TITLE")
    private String musicTitle;

    /**
     * Column default 5; a fresh Java instance still holds 0 here.
     */
    @DatabaseField(columnName = "TRANSITION_SPEED", defaultValue = "5")
    private int transitionSpeed;

    @DatabaseField(columnName = "PHRASE")
    private String phrase;

    @DatabaseField(columnName = "FONT_FAMILY")
    private int fontFamily;

    @DatabaseField(columnName = "FONT_COLOR")
    private int fontColor;

    @DatabaseField(columnName = "BACKGROUND_COLOR")
    private int backgroundColor;

    /**
     * The flags below default to false in the table.
     */
    @DatabaseField(columnName = "SHOULD_AUTO_PLAY", defaultValue = "false")
    private boolean shouldAutoPlay;

    @DatabaseField(columnName = "IS_SLIDESHOW_ENABLED", defaultValue = "false")
    private boolean isSlideShowEnabled;

    @DatabaseField(columnName = "UNIT_RANDOM", defaultValue = "false")
    private boolean isRandom;

    /**
     * Year, month, day, hour, minute and second default to shown in the table, while week, random,
     * heartbeat and kisses default to hidden.
     */
    @DatabaseField(columnName = "UNIT_YEAR", defaultValue = "true")
    private boolean isYear;

    @DatabaseField(columnName = "UNIT_MONTH", defaultValue = "true")
    private boolean isMonth;

    @DatabaseField(columnName = "UNIT_WEEK", defaultValue = "false")
    private boolean isWeek;

    @DatabaseField(columnName = "UNIT_DAY", defaultValue = "true")
    private boolean isDay;

    @DatabaseField(columnName = "UNIT_HOUR", defaultValue = "true")
    private boolean isHour;

    @DatabaseField(columnName = "UNIT_MINUTE", defaultValue = "true")
    private boolean isMinute;

    @DatabaseField(columnName = "UNIT_SECOND", defaultValue = "true")
    private boolean isSecond;

    @DatabaseField(columnName = "UNIT_HEARTBEAT", defaultValue = "false")
    private boolean isHeartBeat;

    /**
     * Column default 70, used alongside the heartbeat unit flag.
     */
    @DatabaseField(columnName = "HEART_BPM", defaultValue = "70")
    private int heartBpm;

    @DatabaseField(columnName = "UNIT_KISSES", defaultValue = "false")
    private boolean isKisses;

    /**
     * Column default 2, used alongside the kisses unit flag.
     */
    @DatabaseField(columnName = "KISS_KPD", defaultValue = "2")
    private int kisspd;

    @DatabaseField(columnName = "IS_TYPE_COUNTDOWN", defaultValue = "true")
    private boolean isTypeCountdown;

    /**
     * Eager loading fetches every image whenever the countdown is read. Sorting descending on the
     * stored 1/0 flag puts images with IS_DEFAULT_IMAGE true first. For example, rows with flags
     * 0, 1, 0 come back with the flagged one at index 0.
     */
    @ForeignCollectionField(eager = true, orderAscending = false, orderColumnName = "IS_DEFAULT_IMAGE")
    protected ForeignCollection<ImageEntity> images;

    /**
     * Column default true, so animation is on for rows created without an explicit value.
     */
    @DatabaseField(columnName = "IS_ANIMATION", defaultValue = "true")
    private boolean isAnimation;

    /**
     * Portrait and landscape each keep their own X and Y, all defaulting to 0 in the table.
     */
    @DatabaseField(columnName = "PORTRAIT_X", defaultValue = "0")
    private int X_Portrait;

    @DatabaseField(columnName = "PORTRAIT_Y", defaultValue = "0")
    private int Y_Portrait;

    @DatabaseField(columnName = "LANDSCAPE_X", defaultValue = "0")
    private int X_Landscape;

    @DatabaseField(columnName = "LANDSCAPE_Y", defaultValue = "0")
    private int Y_Landscape;

    /**
     * Column default 50; animationStyle has no column default.
     */
    @DatabaseField(columnName = "ANIMATION_SPEED", defaultValue = "50")
    private int animationSpeed;

    @DatabaseField(columnName = "ANIMATION_STYLE")
    private int animationStyle;

    /**
     * No-argument constructor that ORMLite uses to build instances when reading rows.
     */
    public CountdownEntity() {

    }

    public CountdownEntity(Context context, long countdownDate, long countdownOrder) {
    }

    public long getCountdownDate() {
        return countdownDate;
    }

    public void setCountdownDate(long countdownDate) {
        this.countdownDate = countdownDate;
    }

    public boolean isTypeCountdown() {
        return isTypeCountdown;
    }

    public void setIsTypeCountdown(boolean isTypeCountdown) {
        this.isTypeCountdown = isTypeCountdown;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public boolean isRandom() {
        return isRandom;
    }

    public void setIsRandom(boolean isRandom) {
        this.isRandom = isRandom;
    }

    public boolean isYear() {
        return isYear;
    }

    public void setIsYear(boolean isYear) {
        this.isYear = isYear;
    }

    public boolean isMonth() {
        return isMonth;
    }

    public void setIsMonth(boolean isMonth) {
        this.isMonth = isMonth;
    }

    public boolean isWeek() {
        return isWeek;
    }

    public void setIsWeek(boolean isWeek) {
        this.isWeek = isWeek;
    }

    public boolean isDay() {
        return isDay;
    }

    public void setIsDay(boolean isDay) {
        this.isDay = isDay;
    }

    public boolean isHour() {
        return isHour;
    }

    public void setIsHour(boolean isHour) {
        this.isHour = isHour;
    }

    public boolean isMinute() {
        return isMinute;
    }

    public void setIsMinute(boolean isMinute) {
        this.isMinute = isMinute;
    }

    public boolean isSecond() {
        return isSecond;
    }

    public void setIsSecond(boolean isSecond) {
        this.isSecond = isSecond;
    }

    public boolean isHeartBeat() {
        return isHeartBeat;
    }

    public void setIsHeartBeat(boolean isHeartBeat) {
        this.isHeartBeat = isHeartBeat;
    }

    public int getHeartBpm() {
        return heartBpm;
    }

    public void setHeartBpm(int heartBpm) {
        this.heartBpm = heartBpm;
    }

    public boolean isKisses() {
        return isKisses;
    }

    public void setIsKisses(boolean isKisses) {
        this.isKisses = isKisses;
    }

    public int getKisspd() {
        return kisspd;
    }

    public void setKisspd(int kisspd) {
        this.kisspd = kisspd;
    }

    public int getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(int fontFamily) {
        this.fontFamily = fontFamily;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }

    public boolean isShouldAutoPlay() {
        return shouldAutoPlay;
    }

    public void setShouldAutoPlay(boolean shouldAutoPlay) {
        this.shouldAutoPlay = shouldAutoPlay;
    }

    /**
     * For an instance built with new and never read through a DAO, nothing assigns this field, so
     * it returns null.
     */
    public ForeignCollection<ImageEntity> getImages() {
        return images;
    }

    public void setImages(ForeignCollection<ImageEntity> images) {
        this.images = images;
    }

    public int getTransitionSpeed() {
        return transitionSpeed;
    }

    public void setTransitionSpeed(int transitionSpeed) {
        this.transitionSpeed = transitionSpeed;
    }

    public int getAnimationSpeed() {
        return animationSpeed;
    }

    public void setAnimationSpeed(int animationSpeed) {
        this.animationSpeed = animationSpeed;
    }

    public int getAnimationStyle() {
        return animationStyle;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    /**
     * Reads the portrait X value; the landscape pair further down is independent, so changing one
     * orientation does not move the other.
     */
    public int getX_Portrait() {
        return X_Portrait;
    }

    public void setX_Portrait(int x_Portrait) {
        this.X_Portrait = x_Portrait;
    }

    public int getY_Portrait() {
        return Y_Portrait;
    }

    public void setY_Portrait(int y_Portrait) {
        this.Y_Portrait = y_Portrait;
    }

    public int getX_Landscape() {
        return X_Landscape;
    }

    public void setX_Landscape(int x_Landscape) {
        this.X_Landscape = x_Landscape;
    }

    public int getY_Landscape() {
        return Y_Landscape;
    }

    public void setY_Landscape(int y_Landscape) {
        this.Y_Landscape = y_Landscape;
    }

    /**
     * Stored as a long in COUNTDOWN_ORDER; nothing in this class derives or checks it.
     */
    public long getCountdownOrder() {
        return countdownOrder;
    }

    public void setCountdownOrder(long countdownOrder) {
        this.countdownOrder = countdownOrder;
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setIsAnimation(boolean isAnimation) {
        this.isAnimation = isAnimation;
    }

    /**
     * 0 until the row is inserted, then the database-generated key.
     */
    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    /**
     * Paired with setIsSlideShowEnabled below; the column defaults to false.
     */
    public boolean isSlideShowEnabled() {
        return isSlideShowEnabled;
    }

    public void setIsSlideShowEnabled(boolean isSlideShowEnabled) {
        this.isSlideShowEnabled = isSlideShowEnabled;
    }
}
