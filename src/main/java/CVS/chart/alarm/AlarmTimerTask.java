package CVS.chart.alarm;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Flips m_nextTickSkip each tick, so a 5-second schedule notifies the dialog every other tick.
 * Without a dialog nothing runs and the flag stays set.
 */
class AlarmTimerTask extends ScheduledTask {

    final ChartAlarm alarm;
    /**
     * Contrutor do objeto de classe timer, que notifica o dialog do alarme de grafico.
     * @param alarm
     */
    AlarmTimerTask(ChartAlarm alarm) {
        super();
        Objects.requireNonNull(alarm);
        this.alarm = alarm;
    }
    
    /**
     * Executa a checagem ou nao do skip
     */
    public void execute() {
    
    	//Se tiver que ignorar um intervalo
        if (alarm.m_nextTickSkip) {
           
        	//Se nao tiver o dialog roda nada
        	if (!alarm.hasDialog()) {
                return;
            }
        		
        	//Caso contrario notifica o dialogo
           alarm.getAlarmDialog().refresh();
           
           //desliga o skip
            alarm.m_nextTickSkip = false;
        
        //Seta o skip tick para true
        } else {
            alarm.m_nextTickSkip = true;
        }
        
     }
}
