/*
 * Implements ExecutorService by running each task at once on the thread that hands it over, so
 * every Future it returns is already complete. The submit overloads wrap the task in a FutureTask
 * and run it, and invokeAll and invokeAny are built on submit. Shutdown state is a single volatile
 * flag that isShutdown, isTerminated and awaitTermination all report. GlStoryView gives one to
 * StateParser, so content reading during an export happens inline on the exporting thread.
 */
package com.example.application

import java.util.NoSuchElementException
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * Executor that runs every task synchronously on the calling thread.
 */
class CurrentThreadExecutor : ExecutorService {

    /**
     * Runs the command before returning. Unlike submit, any exception it throws reaches the caller
     * directly.
     */
    override fun execute(command: Runnable) {
        command.run()
    }

    /**
     * Tasks run one by one in collection order. A failing task does not stop the rest, because its
     * exception stays inside its own future.
     */
    override fun <T : Any?> invokeAll(tasks: MutableCollection<out Callable<T>>): MutableList<Future<T>> {
        return tasks
            .mapTo(mutableListOf()) {
                submit(it)
            }
    }

    /**
     * Behaves like the untimed overload: every task has finished by the time the list is returned.
     */
    override fun <T : Any?> invokeAll(
        tasks: MutableCollection<out Callable<T>>,
        timeout: Long,
        unit: TimeUnit
    ): MutableList<Future<T>> {
        return tasks
            .mapTo(mutableListOf()) {
                submit(it)
            }
    }

    /**
     * Runs only the first task and returns its result. An empty collection throws
     * NoSuchElementException, and a failing task makes get() throw ExecutionException.
     */
    override fun <T : Any?> invokeAny(tasks: MutableCollection<out Callable<T>>): T =
        submit(tasks.firstOrNull() ?: throw NoSuchElementException()).get()

    override fun <T : Any?> invokeAny(
        tasks: MutableCollection<out Callable<T>>,
        timeout: Long,
        unit: TimeUnit
    ): T =
        submit(tasks.firstOrNull() ?: throw NoSuchElementException()).get()

    /**
     * Tasks finish before their call returns, so once shut down the executor is also terminated.
     */
    @Volatile
    private var shutdown = false

    override fun shutdown() {
        shutdown = true
    }

    /**
     * Nothing is left running to wait for: true once shut down, whatever the timeout.
     */
    override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean {
        return shutdown
    }

    override fun isShutdown(): Boolean {
        return shutdown
    }

    /**
     * The list is empty because tasks are never queued here.
     */
    override fun shutdownNow(): List<Runnable> {
        shutdown = true
        return emptyList()
    }

    override fun isTerminated(): Boolean {
        return shutdown
    }

    /**
     * FutureTask.run records either the result or the thrown exception, so submit does not throw
     * from the task itself, and get() returns without blocking.
     */
    override fun <T : Any?> submit(task: Callable<T>): Future<T> {
        val futureTask = FutureTask<T>(task)
        futureTask.run()
        return futureTask
    }

    override fun submit(task: Runnable): Future<*> {
        // get() on the returned future yields null once the runnable has run.
        val futureTask = FutureTask<Unit>(task, null)
        futureTask.run()
        return futureTask
    }

    override fun <T : Any?> submit(task: Runnable, result: T): Future<T> {
        val futureTask = FutureTask<T>(task, result)
        futureTask.run()
        return futureTask
    }

}
