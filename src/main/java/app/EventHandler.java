/*
 * Declares a single callback that is handed a TimerThread instance when called.
 */
package app;

interface EventHandler
{
    public void handle(TimerThread timer);
}
