/*
 * One shared single-thread executor, so device-appear broadcasts are parsed one at a time in
 * arrival order.
 */
package app.ruler.receiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {

   public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
}
