/*
 * Launches the NetApp collection tasks from the command line. The first argument is a shared
 * configuration and each later argument is one task's configuration. Every file must load before
 * anything starts, and each task gets its own loader fed the shared file and then its own. Each
 * probe is started and polled until it reports started before its collector starts, then main
 * joins them all. A shutdown hook asks every created task to stop.
 */
package com.cs.probe;

public class ProbeRunner {

    /**
     * Start as empty arrays so a shutdown hook that fires before the tasks are built loops over
     * nothing.
     */
    static NetAppProbe [] primaryTasks = new NetAppProbe[0];
    static NetAppPerfCollector [] secondaryTasks = new NetAppPerfCollector[0];

    public static void main(String[] args)
    {
        Runtime.getRuntime().addShutdownHook(new Thread() {
          @Override
          public void run() {
            System.err.println("Running my shutdown hook");
            for (int i = 0; i < primaryTasks.length; ++i)
            {
                // Slots stay null until their task has been created, so an early shutdown skips
                // them.
                if (primaryTasks[i] != null)
                    primaryTasks[i].setShutdownRequested();
            }
            for (int i = 0; i < secondaryTasks.length; ++i)
            {
                if (secondaryTasks[i] != null)
                    secondaryTasks[i].setShutdownRequested();
            }
          }
        });

        boolean success = false;
        ConfigLoader config = new ConfigLoader();
        // Retries the whole argument list every five seconds until all files load in one pass; an
        // interrupt during the wait ends main without starting any task.
        while (!success)
        {
            success = true;
            for (int i = 0; i < args.length; i++)
            {
                if (!config.LoadConfig(args[i]))
                {
                    success = false;
                }
            }
            if (!success)
            {
                // retry in 5 s
                try { Thread.sleep(5000); } catch (InterruptedException e) { return; }
            }
        }
        try {
            // One slot per task argument: with arguments base, a, b there are two probe and
            // collector pairs, stored at indices 0 and 1.
            primaryTasks = new NetAppProbe[args.length - 1];
            secondaryTasks = new NetAppPerfCollector[args.length - 1];
            for (int i = 1; i < args.length; i++)
            {
                ConfigLoader taskConfig = new ConfigLoader();
                taskConfig.LoadConfig(args[0]);
                taskConfig.LoadConfig(args[i]);

                NetAppProbe probe = new NetAppProbe(taskConfig);
                probe.start();
                // wait until the probe reports it has started before launching its collector
                boolean probeStarted = false;
                while (!probeStarted)
                {
                    Thread.sleep(200);
                    probeStarted = probe.isStarted();
                }
                NetAppPerfCollector   perfCollector = new NetAppPerfCollector(taskConfig);
                perfCollector.start();
                primaryTasks[i-1] = probe;
                secondaryTasks[i-1] = perfCollector;
            }
            for (int i = 0; i < primaryTasks.length; ++i)
            {
                // Waits for each probe and then its collector, one task after another.
                primaryTasks[i].join();
                secondaryTasks[i].join();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
