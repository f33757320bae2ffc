/*
 * Keeps one single-threaded Spring task scheduler and one scheduled task per thread name, started
 * either on a cron trigger or with a fixed delay. Both maps are static, so every instance shares
 * them. A name that is already scheduled is skipped rather than replaced. close and closeAll
 * cancel the tasks and shut their schedulers down.
 */
package br.com.miletix.pcserver.domain.pesquisador;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

@Component
public class SchedulerAgendaPesquisador {

	/**
	 * Holds the future of each task still counted as scheduled, keyed by thread name; close
	 * removes one entry and closeAll empties the map.
	 */
	private static Map<String, ScheduledFuture> threads = new HashMap<String, ScheduledFuture>();
	private static Map<String, ThreadPoolTaskScheduler> schedulers = new HashMap<String, ThreadPoolTaskScheduler>();
	private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerAgendaPesquisador.class);

	/**
	 * A pool of one runs each task's executions one after another. Zero await seconds and not
	 * waiting for tasks mean shutdown does not wait for a running query to finish.
	 */
	private ThreadPoolTaskScheduler createScheduler(String taskName) {
        final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setBeanName(taskName);
        scheduler.setPoolSize(1);
        scheduler.setAwaitTerminationSeconds(0);
        scheduler.setWaitForTasksToCompleteOnShutdown(false);
        scheduler.initialize();
        schedulers.put(taskName, scheduler);
        return scheduler;
    }
	
	public void create(String nomeThread, String expression, Runnable runnable) {

		// A repeated name is ignored, so a changed cron expression for an existing name has no
		// effect until that name is closed.
		if(!threads.containsKey(nomeThread))
        {
            LOGGER.info("Notificacao PCSistema -> 1 - Agendando notificações.");

            // An invalid expression makes CronTrigger throw before any scheduler is created or
            // stored.
            CronTrigger cronExpression = new CronTrigger(expression);

            ThreadPoolTaskScheduler scheduler = createScheduler(nomeThread);
            ScheduledFuture<?> thread = scheduler.schedule(runnable, cronExpression);

            // Adiciona a nova tread
            threads.put(nomeThread, thread);

            // Apenas informativo. Mostra no log o intervalo em formato expression. Ex:  0 */2 0 ? * *
            LOGGER.info("Notificacao PCSistema -> 2 - Consulta: [{}] agendada com sucesso. Timer:[{}]", nomeThread, expression);
        }
	}
	
	public void create(String nomeThread, long delay, Runnable runnable) {
		
		if(!threads.containsKey(nomeThread)) {
            LOGGER.info("Notificacao PCSistema -> 1 - Agendando notificações.");
            
            ThreadPoolTaskScheduler scheduler = createScheduler(nomeThread);

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // The first run comes one delay from now, and each later run starts one delay after
            // the previous one finishes; for example, 3600000 ms gives a first run in an hour.
            cal.add(Calendar.MILLISECOND, (int) delay);
            ScheduledFuture<?> thread = scheduler.scheduleWithFixedDelay(runnable, cal.getTime(), delay);

            // Adiciona a nova tread
            threads.put(nomeThread, thread);
	            LOGGER.info("Notificacao PCSistema -> 2 - Consulta: [{}] agendada com sucesso. Timer:[{}] minuto(s).", nomeThread, TimeUnit.MILLISECONDS.toMinutes(delay));
        }
	}
	
	public void close(String nomeThread) {
		
		// Removing the entry first lets a later create with the same name schedule it again.
		ScheduledFuture<?> task = threads.remove(nomeThread);
		
        if (task != null && !task.isCancelled()) 
        	task.cancel(true);
        if (schedulers.containsKey(nomeThread))
        	schedulers.remove(nomeThread).shutdown();
	}
	
	/**
	 * cancel(true) interrupts a query that is still running. The schedulers are then shut down and
	 * both maps emptied, so later create calls start every name again.
	 */
	public void closeAll() {
		
		for (Map.Entry<String, ScheduledFuture> entry : threads.entrySet())
		{
			ScheduledFuture<?> task = entry.getValue();
			String nomeThread = entry.getKey();

            if (task != null && !task.isCancelled())
            {
            	 LOGGER.info("Notificacao PCSistema -> 2 - [{}] finalizada.", nomeThread);
                 task.cancel(true);
            }
        }

        threads.clear();
        schedulers.values().forEach(ThreadPoolTaskScheduler::shutdown);
        schedulers.clear();
	}
}
