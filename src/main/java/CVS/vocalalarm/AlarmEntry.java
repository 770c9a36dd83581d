/*
 * Holds one pending alarm sound: the contract and text it was raised for, plus two flags copied
 * from VocalAlarms. VocalAlarms reuses instances through update, and play chooses which sound file
 * to play. equals makes RecentAlarms treat two entries whose contracts have the same string form
 * as the same alarm.
 */
package CVS.vocalalarm;

import CVS.CVSApplication;
import CVS.contract.Contract;
import CVS.mapping.SoundEvent;
import CVS.mapping.SoundFiles;
import CVS.mapping.SoundsManager;
import CVS.util.ErrorReporter;

import java.io.File;

class AlarmEntry {

    /**
     * Fallback bell sound under the settings folder.
     */
    private static final String SOUND_FILE =
        CVSApplication.getSettingsFolder() + "sounds" + File.separatorChar + "bell.wav";

    private Contract source;
    private String text;
    private boolean silent;
    private boolean useAlarm;

    public AlarmEntry(Contract source, String text)
    {
        this.source = source;
        this.text = text;

        this.silent = false;
        this.useAlarm = false;
    }

    /**
     * The flags are not touched here; VocalAlarms sets them right after each update.
     */
    public void update(Contract source, String text)
    {
        this.source = source;
        this.text = text;
    }

    public void play()
    {
        // Plays when both source and text are set or when either flag is true, so an entry built
        // with nulls and both flags false stays quiet. Each branch returns if its sound is already
        // playing, so the same file never starts twice at once; the volume is always 10.
        if ((source != null && text != null) || silent || useAlarm)
        {
            SoundsManager sounds = SoundsManager.getInstance();

            if (useAlarm)
            {
                String alarmPath = sounds.getSoundPath(SoundEvent.Alarm);

                if (sounds.isPlaying(alarmPath))
                {
                    return;
                }

                // The configured Alarm event sound is used only when its path converts to an audio
                // URI; otherwise the bell file is played.
                if (SoundFiles.toAudioUri(alarmPath) != null)
                {
                    sounds.playEventWithVolume(SoundEvent.Alarm,10);
                }
                else
                {
                    if (sounds.isPlaying(SOUND_FILE))
                    {
                        return;
                    }

                    sounds.playSoundWithVolume(SOUND_FILE,10);
                }
            }
            else
            {
                if (sounds.isPlaying(SOUND_FILE))
                {
                    return;
                }

                sounds.playSoundWithVolume(SOUND_FILE,10);
            }
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setUseAlarm(boolean useAlarm) {
        this.useAlarm = useAlarm;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }

        if (this==o)
        {
            return true;
        }

        try
        {
            AlarmEntry obj;

            if (o instanceof AlarmEntry)
            {
                obj = (AlarmEntry)o;
            }
            else
            {
                return false;
            }

            Contract otherSource = obj.source;
            Contract thisSource = source;

            // Equality rests only on the contracts' toString values; text and flags are ignored,
            // and an entry with a null contract equals only itself.
            if (thisSource != null && otherSource != null)
            {
                String thisId = thisSource.toString();
                String otherId = otherSource.toString();

                if (thisId != null && otherId != null)
                {
                    return thisId.equals(otherId);
                }
            }

            return false;
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, this.getClass(), "Vocal alarm equals");
            return false;
        }
    }



}
