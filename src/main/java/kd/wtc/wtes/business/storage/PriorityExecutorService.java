/*
 * Runs callables on a fixed-size thread pool in priority order, smaller priority numbers first,
 * and exposes one pool for storage and one for initialisation. Tasks first wait in an unbounded
 * priority queue as wrapper futures. They move in batches into the pool's bounded work queue only
 * while that queue is short, either right after submission or when the work queue signals that it
 * has shrunk. Each wrapper keeps the submitter's request context, which is restored on the thread
 * that moves it. Only the priority submit methods and the shutdown and termination calls work; the
 * other executor methods throw.
 */
package kd.wtc.wtes.business.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.thread.ThreadLifeCycleManager;
import kd.bos.threads.WaitingRejectedHandler;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

import org.jetbrains.annotations.NotNull;

/**
 * 带有优先级的线程池
 *
 */
public class PriorityExecutorService implements ExecutorService {

    private static final Log LOGGER = LogFactory.getLog(PriorityExecutorService.class);
    private final ExecutorService delegate;
    private final int maxThreadCount;
    private final String threadNamePrefix;
    /**
     * Waiting tasks, polled lowest priority value first. PriorityBlockingQueue gives no
     * first-in-first-out order among equal priorities, so tasks of the same priority may run in
     * any order.
     */
    private final PriorityBlockingQueue<PriorityCallable<?>> midQueue;
    /**
     * Work queue of the underlying pool. Its size decides when waiting tasks are moved in, and it
     * calls back into innerTransferTask whenever it drops below maxThreadCount.
     */
    private final LinkedBlockingQueue<Runnable> serviceQueue;

    /**
     * Both pools are built when this holder class first loads, that is on the first call to either
     * getter, so asking for one also creates the other.
     */
    private static class PriorityExecutorServiceHolder{
        // store 默认分配 2 个线程
        private static final PriorityExecutorService storeInstance = new PriorityExecutorService(WTCAppContextHelper.getProjectParams().
                getString("tie.data.package.pool.name", "WTC-WTES-DataPackagePool"), WTCAppContextHelper.getProjectParams().getIntValue("tie.data.package.pool.size", 2));
        // init 默认分配 2 个线程
        private static final PriorityExecutorService initInstance = new PriorityExecutorService(WTCAppContextHelper.getProjectParams().
                getString("tie.init.pool.name", "TiInitPool"), WTCAppContextHelper.getProjectParams().getIntValue("tie.init.pool.size", 2));
    }

    public static PriorityExecutorService getStoreInstance(){
        return PriorityExecutorServiceHolder.storeInstance;
    }

    public static PriorityExecutorService getInitInstance(){
        return PriorityExecutorServiceHolder.initInstance;
    }



    private PriorityExecutorService(String name, int coreSize) {
        this.maxThreadCount = coreSize;
        this.threadNamePrefix = name;
        // Read from a system property, default 100000. It is only the initial capacity of
        // midQueue, which still grows, but it is the hard bound of serviceQueue.
        int MAX_FIX_QUEUESIZE = Integer.getInteger("threadpool.fix.maxqueue.size", 100000);
        midQueue = new PriorityBlockingQueue<>(MAX_FIX_QUEUESIZE,
                Comparator.comparingInt(o -> ((PriorityCallable<?>) o).priority));
        //当 serviceQueue 规模 <=  maxThreadCount + 1 时，才去中间队列中获取
        serviceQueue = new LocalLinkedBlockingQueue<>(this::innerTransferTask, MAX_FIX_QUEUESIZE,
                maxThreadCount);
        // Core and maximum sizes are equal, so the pool never grows past maxThreadCount and tasks
        // beyond the running threads wait in serviceQueue.
        delegate = ThreadLifeCycleManager.wrapExecutorService(new ThreadPoolExecutor(maxThreadCount,
                maxThreadCount, 0L, TimeUnit.MILLISECONDS, serviceQueue, new ThreadFactory() {
            private final AtomicInteger atomicInteger = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, threadNamePrefix + "-" + atomicInteger.incrementAndGet());
            }
        }, new WaitingRejectedHandler()));
    }

    @Override
    public void shutdown() {
        // Every waiting task, cancelled or not, is handed to the pool before it shuts down, so
        // callers blocked in get receive a real future. setFuture then cancels the ones flagged as
        // cancelled.
        List<PriorityCallable> list = new ArrayList<>(midQueue.size() + 1);
        midQueue.drainTo(list);
        for (PriorityCallable runner : list) {
            Future fu = delegate.submit(runner.callable);
            runner.setFuture(fu);
        }
        delegate.shutdown();
    }

    @Override
    @NotNull
    public List<Runnable> shutdownNow() {
        // Waiting tasks are first moved into the pool so that the pool's shutdownNow decides their
        // fate. The returned list therefore holds the pool's own entries, not the PriorityCallable
        // wrappers.
        List<PriorityCallable> list = new ArrayList<>(midQueue.size() + 1);
        midQueue.drainTo(list);
        for (PriorityCallable runner : list) {
            Future fu = delegate.submit(runner.callable);
            runner.setFuture(fu);
        }
        return delegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, @NotNull TimeUnit unit)
            throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }

    @Override
    @NotNull
    public <T> Future<T> submit(@NotNull Callable<T> task) {
        // Plain submit, invokeAll, invokeAny and execute are all refused, so every task must carry
        // a priority through submit(Callable, int) or submitAll.
        throw new UnsupportedOperationException("not support submit");
    }

    @Override
    @NotNull
    public <T> Future<T> submit(@NotNull Runnable task, T result) {
        throw new UnsupportedOperationException("not support submit");
    }

    @Override
    @NotNull
    public Future<?> submit(@NotNull Runnable task) {
        throw new UnsupportedOperationException("not support submit");
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void transferTask() {
        // Moves at most maxThreadCount + 1 tasks, and only while the work queue holds no more than
        // that many. With a pool of 2, a work queue of 3 or fewer lets up to 3 of the lowest
        // priority values in, while 4 or more leaves them waiting.
        if (serviceQueue.size() <= maxThreadCount + 1 && midQueue.size() > 0) {
            List<PriorityCallable> list = new ArrayList<>(maxThreadCount + 1);
            int size = midQueue.drainTo(list, maxThreadCount + 1);
            LOGGER.info("transferTask name:{}, size: {}, midiQueue size:{}, serviceQueue size:{}",
                    threadNamePrefix, size, midQueue.size(), serviceQueue.size());
            for (PriorityCallable runner : list) {
                // A task cancelled while waiting is dropped here and never reaches the pool; its
                // get already throws CancellationException because of the flag.
                if (!runner.cancelFlag) {
                    Future fu = delegate.submit(runner.callable);
                    runner.setFuture(fu);
                }
            }
        }

    }

    /*
            服务队列变少时回调，从中间队列拉取任务并复制请求上下文
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void innerTransferTask() {
        // Same rule as transferTask, but it runs on whichever thread touched serviceQueue: usually
        // a pool worker taking its next task, or a thread whose submit just added to it.
        if (serviceQueue.size() <= maxThreadCount + 1 && midQueue.size() > 0) {
            List<PriorityCallable> list = new ArrayList<>(maxThreadCount + 1);
            int size = midQueue.drainTo(list, maxThreadCount + 1);
            LOGGER.info("innerTransferTask name:{}, size: {}, midiQueue size:{}, serviceQueue size:{}",
                    threadNamePrefix, size, midQueue.size(), serviceQueue.size());
            for (PriorityCallable runner : list) {
                /*
                    把提交任务时的请求上下文复制过去
                 */
                RequestContext.copyAndSet(runner.context);
                if (!runner.cancelFlag) {
                    Future fu = delegate.submit(runner.callable);
                    runner.setFuture(fu);
                }
            }
        }

    }

    public <T> Future<T> submit(@NotNull Callable<T> callable, int priority) {
        // Captures the caller's request context now, since the task may be moved into the pool
        // later from another thread.
        PriorityCallable<T> wr = new PriorityCallable<>(callable, priority, RequestContext.get());
        boolean offer = midQueue.offer(wr);
        if (offer) {
            // Tries an immediate move; the wrapper is returned either way, and its get blocks
            // until some transfer has given it a real future.
            transferTask();
            return wr;
        } else {
            return delegate.submit(callable);
        }
    }

    public <T> List<Future<T>> submitAll(@NotNull List<Callable<T>> callables, int priority) {
        // Queues the whole list before a single transfer, so the batch is ordered by priority
        // against everything already waiting instead of moving one task at a time. Futures come
        // back in the order of the input list.
        List<Future<T>> futures = new ArrayList<>(callables.size());
        PriorityCallable<T> wr;
        for (Callable<T> callable : callables) {
            wr = new PriorityCallable<>(callable, priority, RequestContext.get());
            boolean offer = midQueue.offer(wr);
            if (offer) {
                futures.add(wr);
            } else {
                futures.add(delegate.submit(callable));
            }
        }
        transferTask();
        return futures;
    }

    @Override
    @NotNull
    public <T> List<Future<T>> invokeAll(@NotNull Collection<? extends Callable<T>> tasks)
            throws InterruptedException {
        throw new UnsupportedOperationException("not support invokeAll");
    }

    @Override
    @NotNull
    public <T> List<Future<T>> invokeAll(@NotNull Collection<? extends Callable<T>> tasks,
            long timeout, @NotNull TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException("not support invokeAll");
    }

    @Override
    @NotNull
    public <T> T invokeAny(@NotNull Collection<? extends Callable<T>> tasks)
            throws InterruptedException, ExecutionException {
        throw new UnsupportedOperationException("not support invokeAny");
    }

    @Override
    public <T> T invokeAny(@NotNull Collection<? extends Callable<T>> tasks, long timeout,
            @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        throw new UnsupportedOperationException("not support invokeAny");
    }

    @Override
    public void execute(@NotNull Runnable command) {
        throw new UnsupportedOperationException("not support execute");
    }

    /**
     * Future returned to callers before the task exists in the pool. setFuture later links it to
     * the pool's real future, and the object's monitor coordinates get, cancel and that link.
     */
    private static class PriorityCallable<T> implements Future<T> {

        private final Callable<T> callable;
        private final int priority;
        private Future<T> future;
        private RequestContext context;
        /**
         * Set by cancel and never cleared. Transfers skip flagged tasks, and setFuture cancels the
         * real future if the flag was set before the link.
         */
        private boolean cancelFlag = false;
        private boolean mayInterruptIfRunning;

        public PriorityCallable(Callable<T> callable, int priority, RequestContext context) {
            this.callable = callable;
            this.priority = priority;
            this.context = context;
        }

        /**
         * Cancelling here covers a cancel that arrived before the transfer linked the future, and
         * notifyAll wakes threads blocked in get.
         */
        private synchronized void setFuture(Future<T> fu) {
            this.future = fu;
            if (this.cancelFlag) {
                future.cancel(mayInterruptIfRunning);
            }
            notifyAll();
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            this.cancelFlag = true;
            this.mayInterruptIfRunning = mayInterruptIfRunning;
            notifyAll();
            if (future != null) {
                return future.cancel(mayInterruptIfRunning);
            } else {
                return true;
            }
        }

        @Override
        public synchronized boolean isCancelled() {
            return this.cancelFlag;
        }

        @Override
        public synchronized boolean isDone() {
            throw new UnsupportedOperationException("not support isDone");
        }

        @Override
        public synchronized T get() throws InterruptedException, ExecutionException {
            // Waits until a transfer links a real future. wait releases the monitor so setFuture
            // and cancel can enter, and a cancel before the link ends the wait with
            // CancellationException.
            while (future == null) {
                if (cancelFlag) {
                    throw new CancellationException();
                }
                this.wait();
            }
            return future.get();
        }

        @Override
        public synchronized T get(long timeout, @NotNull TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            throw new UnsupportedOperationException("not support get");
        }
    }

    /**
     * Bounded LinkedBlockingQueue that calls lessListener after offers, polls, takes, removals,
     * drains, peeks and clears whenever its size has fallen below notifySize. This lets the pool
     * pull waiting tasks as it drains.
     */
    private static class LocalLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {

        private Runnable lessListener;
        private int notifySize;

        public LocalLinkedBlockingQueue(Runnable lessListener, int size, int notifySize) {
            super(size);
            this.lessListener = lessListener;
            this.notifySize = notifySize;
        }

        private void tryNotify() {
            // Strictly below: with notifySize 2 the listener runs at sizes 0 and 1. Because the
            // listener submits to the pool, which can offer back into this queue, calls can nest
            // until the size reaches notifySize or the waiting queue empties.
            if (this.size() < notifySize) {
                lessListener.run();
            }
        }

        @Override
        public boolean offer(@NotNull E e) {
            boolean offer = super.offer(e);
            tryNotify();
            return offer;
        }

        @Override
        public E poll() {
            E poll = super.poll();
            tryNotify();
            return poll;
        }

        @Override
        public E poll(long timeout, TimeUnit unit) throws InterruptedException {
            E poll = super.poll(timeout, unit);
            tryNotify();
            return poll;
        }

        @Override
        public E remove() {
            E remove = super.remove();
            tryNotify();
            return remove;
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            boolean b = super.removeAll(c);
            tryNotify();
            return b;
        }

        @Override
        public boolean removeIf(Predicate<? super E> filter) {
            boolean b = super.removeIf(filter);
            tryNotify();
            return b;
        }

        @Override
        public boolean remove(Object o) {
            boolean remove = super.remove(o);
            tryNotify();
            return remove;
        }

        @Override
        public int drainTo(Collection<? super E> c, int maxElements) {
            int i = super.drainTo(c, maxElements);
            tryNotify();
            return i;
        }

        @Override
        public E take() throws InterruptedException {
            // Pool workers block here for work; each task they take can trigger a refill from the
            // waiting queue.
            E take = super.take();
            tryNotify();
            return take;
        }

        @Override
        public E peek() {
            // Even peek triggers the listener, so a look at the head can move waiting tasks.
            E peek = super.peek();
            tryNotify();
            return peek;
        }


        @Override
        public void clear() {
            super.clear();
            tryNotify();
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            boolean b = super.retainAll(c);
            tryNotify();
            return b;
        }
    }
}
