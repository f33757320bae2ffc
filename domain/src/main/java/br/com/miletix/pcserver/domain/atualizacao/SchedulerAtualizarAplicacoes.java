/*
 * Holds a single repeating Spring TaskScheduler job that calls atualizarAplicacoes, with the gap
 * between runs kept in delay. create cancels any current job, stores the new delay and schedules a
 * fresh job whose first run comes one delay after the call. getDelay lets AtualizacaoBs compare
 * the running gap with a newly derived one.
 */
package br.com.miletix.pcserver.domain.atualizacao;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

@Component("schedulerAtualizarAplicacoes")
public class SchedulerAtualizarAplicacoes {
    
    @Autowired
    private TaskScheduler scheduler;
    private ScheduledFuture<?> scheduledFuture;
    private Runnable runnable;
    /**
     * Starts at 0, so the first comparison with any nonzero interval leads to create.
     */
    private long delay = TimeUnit.MINUTES.toMillis(0);
    @Autowired
    private AtualizacaoRepository atualizacaoRepository;

    public void create(Long delay) {
        this.stop();
        this.delay = delay;
        this.runnable = new Runnable() {
            @Override
            public void run() {
                atualizacaoRepository.atualizarAplicacoes();
            }
        };
        this.start();
    }

    public void start() {
        if (this.runnable != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.MILLISECOND, (int) this.delay);
            // Example: with delay 3600000 the first run comes an hour after start, and each later
            // run starts an hour after the previous one ends.
            this.scheduledFuture = this.scheduler.scheduleWithFixedDelay(this.runnable, cal.getTime(), this.delay);

        }
    }

    public void stop() {
        if (this.scheduledFuture != null) {
            if (!this.scheduledFuture.isCancelled()) {
                // Passing false lets a run already in progress finish instead of interrupting it.
                this.scheduledFuture.cancel(false);
            }
        }
    }

    public boolean isRunning() {
        return (this.scheduledFuture != null && !this.scheduledFuture.isCancelled());
    }

    public long getDelay() {
        return delay;
    }

    /**
     * Changes only the stored value; the job picks it up at the next start or create.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }
    
    
}
