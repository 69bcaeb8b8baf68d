/*
 * Runs one producer against a pool of consumer threads joined by a bounded queue. start() checks
 * that a producer and a consumer are set, sizes the queue, and starts consumerNumber
 * ConsumerThread tasks, each working on its own clone of the consumer. It then moves every record
 * from the producer into the queue and finally adds one end marker. Each consumer keeps its first
 * failure in a volatile field that the producer checks before each record and while waiting on a
 * full queue, so a failed consumer stops production. A consumer that takes the end marker puts it
 * back, so one marker stops the whole pool.
 */
package com.velvora.are.dpx.pcm;

import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.are.AREException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 基于BlockingQueue的简单的生产者消费者模型的实现。
 * <p>
 * 这个类使用Java提供的BlockingQueue实现高吞吐率的生产者消费者实现，该方法的特点是：<br>
 * <ul>
 * <li>支持一个生产者把记录写入BlockingQueue；</li>
 * <li>支持一个或多个消费者从BlockingQueue读取记录并进行处理；</li>
 * <li>使用BlockingQueue的put和take方法，队列满时put方法阻塞（生产者sleep），队列为空时take（消费者sleep）。
 * </ul>
 * 
 *
 * @param <T>
 */
public class ProducerConsumerService<T> {
	private String name = null;
    /** 消费者线程数量 **/
    private int consumerNumber = 1;
	/**
	 * 队列大小，大于0才生效，默认队列大小为consumerNumber*5+100。
	 */
    private int queueSize = 0;
    /** 等待消费者线程终止时间 **/
    private int waitTerminationTime = 60000;
	/** Object队列 **/
	private BlockingQueue<QueueElement<T>> queue = null;
	/** Object数据生产者 **/
	private Producer<T> producer = null;
	/** Object数据消费者 **/
	private Consumer<T> consumer = null;
	/** 是否跟踪日志 **/
	private boolean traceQueque = false;

	/**
	 * 启动
	 * @throws AREException 
	 */
	public final void start() throws AREException {
		if (producer == null)
			AREException.error(1502);
		if (consumer == null)
			AREException.error(1503);

		// A non-positive queueSize falls back to consumerNumber * 5 + 100, so 4 consumers give a
		// capacity of 120.
		int qsize = queueSize;
    	if (qsize < 1){
    		qsize = consumerNumber * 5 + 100;
    	}
		queue = new ArrayBlockingQueue<QueueElement<T>>(qsize);

		// Consumers are submitted before producer.open(), so they are already waiting in take()
		// when the first record arrives.
		ExecutorService queueService = Executors.newFixedThreadPool(consumerNumber);
        try {
        	// 启动消费者线程，消费队列值
        	@SuppressWarnings("unchecked")
			ConsumerThread<T>[] consumerThreads = new ConsumerThread[consumerNumber];
        	for (int i = 0; i < consumerNumber; i++){
        		consumerThreads[i] = new ConsumerThread<T>(i,this);
        		queueService.execute(consumerThreads[i]);
        	}
        	
			// 生产者生产对象放入队列
			producer.open();
			QueueElement.resetSequnceNo();
			while (producer.hasNext()) {
				// 如果有消费者异常结束，则通知生产者也结束
	            for (ConsumerThread<T> c : consumerThreads) {
	            	Exception exception = c.getException();
	            	if (exception != null){
						throw exception;
	            	}
	            }

				T obj = producer.next();
				QueueElement<T> qe = QueueElement.element(obj);
				putElement(qe, consumerThreads);
				if (traceQueque) {
					ARE.getLog(
							this.getClass()).trace("Producer " + this.getName() + " put : " + qe.getSequnceNo());
				}
			}

			// 往队列最后放入一个结束对象
			putElement(QueueElement.<T> end(), consumerThreads);
		} catch (Exception ex) {
    		// shutdownNow interrupts consumers waiting in take(); the finally block still closes
    		// the producer and waits for the pool.
    		queueService.shutdownNow();
    		AREException.error(1504,ex);
            return;
		} finally {
			// A close failure is held back until the pool has been shut down and awaited, so the
			// consumer threads are waited for before it is reported.
			A3Exception closeException = null;
			try {
				producer.close();
			} catch (A3Exception e1) {
	    		closeException = e1;
			}
			queueService.shutdown();
            try {
                queueService.awaitTermination(this.waitTerminationTime, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
	    		AREException.error(1505,e);
            } 
            // Drops whatever is left, including the end marker that the last consumer put back.
            queue.clear();
            if (closeException != null) {
	    		AREException.error(1505,closeException);
            }
        }
	}

	/**
	 * offer with a one-second timeout is used instead of put so that each timeout on a full queue
	 * rechecks the consumers; a plain put would wait on a full queue even after every consumer had
	 * stopped taking.
	 */
	private void putElement(QueueElement<T> qe, ConsumerThread<T>[] consumerThreads) throws Exception {
		// Waits while the queue is full, stopping if a consumer has ended with an exception.
		while (!queue.offer(qe, 1, TimeUnit.SECONDS)) {
			for (ConsumerThread<T> c : consumerThreads) {
				Exception exception = c.getException();
				if (exception != null) {
					throw exception;
				}
			}
		}
	}

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public int getConsumerNumber() {
		return consumerNumber;
	}

	public void setConsumerNumber(int consumerNumber) {
		this.consumerNumber = consumerNumber;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}


	public Producer<T> getProducer() {
		return producer;
	}

	public void setProducer(Producer<T> producer) {
		this.producer = producer;
	}

	public int getWaitTerminationTime() {
		return waitTerminationTime;
	}

	public void setWaitTerminationTime(int waitTerminationTime) {
		this.waitTerminationTime = waitTerminationTime;
	}

	public Consumer<T> getConsumer() {
		return consumer;
	}

	public void setConsumer(Consumer<T> consumer) {
		this.consumer = consumer;
	}

	public boolean isTraceQueque() {
		return traceQueque;
	}

	public void setTraceQueque(boolean traceQueque) {
		this.traceQueque = traceQueque;
	}

	/**
	 * Run as a task by the executor rather than started as its own thread; the name given in its
	 * constructor is what trace logs show.
	 */
	private static class ConsumerThread<T> extends Thread {

		private Consumer<T> consumer = null;
		/**
		 * Volatile because the consumer's worker thread writes it and the producer thread reads it
		 * in start() and putElement.
		 */
		private volatile Exception exception = null;
		private ProducerConsumerService<T> service = null;

		public ConsumerThread(int threadIndex,ProducerConsumerService<T> service) {
			super("ConsumerThread-" + service.getName() + "-" + threadIndex);
			this.service = service;
			this.consumer = service.consumer.clone();
		}

		public Exception getException() {
			return exception;
		}

		@Override
		public void run() {
			try {
				consumer.init();
				QueueElement<T> e = null;
				while (true) {
					e = service.queue.take();
	                if(service.traceQueque){
	    				ARE.getLog(this.getClass()).trace("Consumer " + this.getName() + " taked : " +  e.getSequnceNo());
	    			}
					// The marker goes back into the queue before leaving, so the next consumer
					// waiting in take() also receives it and stops.
					if (e.isEnd()) {
						service.queue.put(e);
						break;
					} else {
						consumer.process(e.getObject());
					}
				}
			} catch (Exception ex) {
				// Any failure, including an interrupt from shutdownNow, ends the loop and is kept
				// for the producer to see.
				ARE.getLog(this.getClass()).error(ex);
				exception = ex;
			} finally {
				try {
					// end() runs after both normal and failed processing; an exception from it
					// replaces any exception stored earlier.
					consumer.end();
				} catch (A3Exception e1) {
					ARE.getLog(this.getClass()).error(e1);
					exception = e1;
				}
			}
		}
	}

}
