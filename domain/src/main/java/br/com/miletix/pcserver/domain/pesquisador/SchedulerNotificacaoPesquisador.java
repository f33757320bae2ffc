/*
 * Runs the repository's notification scheduling on a Spring TaskScheduler at a fixed delay.
 * create() cancels any current schedule, stores the delay and a task that calls
 * agendarExecucaoNotificacoes, then starts it. start() reuses the stored task and delay, so it
 * does nothing until create() has run.
 */
package br.com.miletix.pcserver.domain.pesquisador;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;

public class SchedulerNotificacaoPesquisador {
    /**
     * Ten minutes, which is 600000 milliseconds.
     */
    public static final long delayDefault = TimeUnit.MINUTES.toMillis(10);
    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerNotificacaoPesquisador.class);
    @Autowired
    private TaskScheduler scheduler;
    @Autowired
    private PesquisadorRepository pesquisadorRepository;
    private ScheduledFuture<?> scheduledFuture;
    private Runnable runnable;
    private long delay;

    public void create() {
        this.create(delayDefault);
        LOGGER.info("Scheduler Pesquisador > Periodicidade criada.");
    }

    private void create(Long delay) {
        // Cancels the previous future first so it does not keep running beside the new one.
        this.stop();
        this.delay = delay;
        this.runnable = new Runnable() {
            @Override
            public void run() {
                pesquisadorRepository.agendarExecucaoNotificacoes();
            }
        };
        this.start();
        LOGGER.info("Scheduler Pesquisador > Agendador roda em {} minutos.", TimeUnit.MILLISECONDS.toMinutes(delay));
    }

    public void start() {
        if (this.runnable != null) {
            // first run happens only after one full delay
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.MILLISECOND, (int) this.delay);
            // Example: with 600000 the first run is ten minutes from now, and each later run
            // starts 600000 ms after the previous one ends.
            scheduledFuture = scheduler.scheduleWithFixedDelay(
                    this.runnable,
                    cal.getTime(),
                    this.delay
            );
        }
    }

    public void stop() {
        if (this.scheduledFuture != null && !scheduledFuture.isCancelled()) {
            // Passing false lets a run already in progress finish.
            this.scheduledFuture.cancel(false);
        }
    }

    public boolean isRunning() {
        return this.scheduledFuture != null && !this.scheduledFuture.isCancelled();
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        // Only updates the stored value, so the active schedule keeps its old delay until start()
        // is called again.
        this.delay = delay;
    }
}
