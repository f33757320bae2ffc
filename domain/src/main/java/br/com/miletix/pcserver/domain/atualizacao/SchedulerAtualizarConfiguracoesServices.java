/*
 * Repeatedly calls configuracaoRepository.configurar on the Spring TaskScheduler, with the first
 * run 20 minutes after create and a 20-minute gap after each run ends. Only create and isRunning
 * are public, so callers can (re)start the job or query it but cannot change the interval. Because
 * create stops the current job first, repeated calls leave one active job.
 */
package br.com.miletix.pcserver.domain.atualizacao;

import br.com.miletix.pcserver.domain.configuracao.ConfiguracaoRepository;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

@Component
public class SchedulerAtualizarConfiguracoesServices {
    private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerAtualizarConfiguracoesServices.class);
    @Autowired
    private TaskScheduler scheduler;
    private ScheduledFuture<?> scheduledFuture;
    private Runnable runnable;
    /**
     * 20 minutes is 1200000 ms, a value that the int cast in start keeps unchanged.
     */
    private static final long delayDefault = TimeUnit.MINUTES.toMillis(20);
    @Autowired
    private ConfiguracaoRepository configuracaoRepository;
    
    private SchedulerAtualizarConfiguracoesServices() {
    }

    public void create(){
        LOGGER.debug("SchedulerAtualizarConfiguracoesServices: create");
        this.stop();
        // The Runnable reads configuracaoRepository when it runs, not when it is created.
        this.runnable = new Runnable() {
            @Override
            public void run() {
                configuracaoRepository.configurar();
            }
        };
        this.start();
    }

    private void start() {
        if (this.runnable != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.MILLISECOND, (int) delayDefault);            
            this.scheduledFuture = this.scheduler.scheduleWithFixedDelay(this.runnable, cal.getTime(), delayDefault);
        }
    }

    private void stop() {
        if (isRunning()) {
            // isRunning already checks for null and for cancellation, so the job is cancelled at
            // most once; false lets a running configurar call finish.
            this.scheduledFuture.cancel(false);
        }
    }

    public boolean isRunning() {
        return (this.scheduledFuture != null && !this.scheduledFuture.isCancelled());
    }    
}
