/*
 * Maps one row of the LastNotificationTimeStamp table to six long timestamp columns through
 * ActiveAndroid. The two constructors and the setters only change fields in memory; nothing
 * reaches the database until save() runs, as the data helper does after setting every field.
 */
package com.elrilia.qtron.android.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "LastNotificationTimeStamp")
public class LastNotificationTimeStamp  extends Model {

    @Column(name = "energyTimeStamp")
    public long energyTimeStamp;

    /**
     * The field name differs from its column name only in case, which SQLite ignores when matching
     * column names.
     */
    @Column(name = "schedularyTimeStamp")
    public long SchedularyTimeStamp;


    @Column(name = "globalOffTimeStamp")
    public long globalOffTimeStamp;


    @Column(name = "lockTimeStamp")
    public long lockTimeStamp;


    @Column(name = "motionDetectionTimeStamp")
    public long motionDetectionTimeStamp;


    @Column(name = "informationDetectionTimeStamp")
    public long informationDetectionTimeStamp;


    public LastNotificationTimeStamp()
    {
        // Active android mandates you have an empty constructor
        super();
    }

    /**
     * Builds an unsaved row with all six values set; the data helper uses the no-argument
     * constructor and the setters instead.
     */
    public LastNotificationTimeStamp(long  energyTimeStamp,long schedularyTimeStamp,long globalOffTimeStamp,long lockTimeStamp,long motionDetectionTimeStamp,long informationDetectionTimeStamp) {
        this.energyTimeStamp =energyTimeStamp;
        this.SchedularyTimeStamp=schedularyTimeStamp;
        this.globalOffTimeStamp=globalOffTimeStamp;
        this.lockTimeStamp=lockTimeStamp;
        this.motionDetectionTimeStamp=motionDetectionTimeStamp;
        this.informationDetectionTimeStamp=informationDetectionTimeStamp;
    }

    /**
     * The getters and setters read and write the public fields, so direct field access and
     * accessor calls see the same values.
     */
    public long getInformationDetectionTimeStamp() {
        return informationDetectionTimeStamp;
    }


    public long getMotionDetectionTimeStamp() {
        return motionDetectionTimeStamp;
    }


    public long getLockTimeStamp() {
        return lockTimeStamp;
    }

    public long getEnergyTimeStamp() {
        return energyTimeStamp;
    }

    public long getGlobalOffTimeStamp() {
        return globalOffTimeStamp;
    }

    public long getSchedularyTimeStamp() {
        return SchedularyTimeStamp;
    }

    public void setLockTimeStamp(long lockTimeStamp) {
        this.lockTimeStamp = lockTimeStamp;
    }


    public void setInformationDetectionTimeStamp(long informationDetectionTimeStamp) {
        this.informationDetectionTimeStamp = informationDetectionTimeStamp;
    }


    public void setMotionDetectionTimeStamp(long motionDetectionTimeStamp) {
        this.motionDetectionTimeStamp = motionDetectionTimeStamp;
    }

    public void setEnergyTimeStamp(long energyTimeStamp) {
        this.energyTimeStamp = energyTimeStamp;
    }

    /**
     * Assigns the capitalized field; the parameter differs only in case, so no this qualifier is
     * needed.
     */
    public void setSchedularyTimeStamp(long schedularyTimeStamp) {
        SchedularyTimeStamp = schedularyTimeStamp;
    }

    public void setGlobalOffTimeStamp(long globalOffTimeStamp) {
        this.globalOffTimeStamp = globalOffTimeStamp;
    }
}
