/*
 * Keeps a static registry of executors and shuts them all down, either when the servlet context is
 * destroyed or when cleanup is called directly. Callers register executors through addService;
 * contextDestroyed first tells every registered executor to stop accepting work, then waits on
 * each in turn and escalates to shutdownNow when the wait runs out.
 */
package com.ixbenex.biblio.rest.server;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class ExecutorServiceCleanupListener implements ServletContextListener {

    private final static Logger LOGGER = Logger.getLogger(ExecutorServiceCleanupListener.class.getName());
    /**
     * Static and shared by all instances, which is why cleanup can create a throwaway listener and
     * still reach every registered executor; entries are never removed.
     */
    private static Set<ExecutorService> services = new HashSet<>();

    public static void addService(ExecutorService service) {
        if (service != null) {
            services.add(service);
        }
    }

    /**
     * Entry point for use outside a servlet container; the null event is harmless because
     * contextDestroyed never reads its argument.
     */
    public static void cleanup() {
        if (!services.isEmpty()) {
            ExecutorServiceCleanupListener listener = new ExecutorServiceCleanupListener();
            listener.contextDestroyed(null);
        }
    }

    @Override
    public void contextInitialized(ServletContextEvent sce) {
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        // Step 1: Initiate shutdown for all services
        for (ExecutorService service : services) {
            if (!service.isShutdown()) {
                service.shutdown();
            }
        }

        // Step 2: Await termination for all services
        for (ExecutorService service : services) {
            // Worst case per executor is 5 s of graceful waiting plus 5 s after shutdownNow. Once
            // an interrupt has been restored, each later awaitTermination throws at once, so the
            // remaining executors get shutdownNow without any wait.
            try {
                // Wait for up to 5 seconds for regular shutdown
                if (!service.awaitTermination(5, TimeUnit.SECONDS)) {
                    service.shutdownNow(); // Force shutdown
                    // Wait again for the tasks to respond to cancellation
                    if (!service.awaitTermination(5, TimeUnit.SECONDS)) {
                        LOGGER.warning("An executor did not terminate within timeout.");
                    }
                }
            } catch (InterruptedException e) {
                service.shutdownNow(); // Cancel currently executing tasks
                Thread.currentThread().interrupt(); // Preserve interrupt status
            }
        }
    }
}
