/*
 * Runs a business-object query as the producer for a pool of consumer threads joined by a bounded
 * queue. start() sizes the queue and submits consumerNumber ConsumerThread tasks, each working on
 * a clone of the consumer. The query then hands each result to a QueryResultHandler that queues
 * it, and one end marker is queued last. The handler's isContinue turns false once any consumer
 * has stored an exception, and put uses it to stop waiting on a full queue. Errors are logged
 * rather than thrown, so callers of start() see no failure.
 */
package com.velvora.are.dpx.pcm;

import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.QueryResultHandler;
import com.velvora.are.lang.DataElement;
import com.velvora.are.lang.ObjectX;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class JboConsumerService {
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
	private BlockingQueue<QueueElement<BizObject>> queue = null;
	/** BO数据生产者 **/
	private BizObjectQuery producer = null;
	/** BO数据消费者 **/
	private Consumer<BizObject> consumer = null;
	/** 是否跟踪日志 **/
	private boolean traceQueque = false;
    
	public JboConsumerService(BizObjectQuery query) {
		this.producer = query;
	}
	
	/**
	 * JBOFactory builds the query from the class name and query text; parameters are applied only
	 * when ObjectX.empty reports them non-empty.
	 */
	public JboConsumerService(String bizobjectClass,String query,DataElement ...params) throws JBOException {
        this.producer = JBOFactory.createBizObjectQuery(bizobjectClass, query);
        if (!ObjectX.empty(params)){
        	this.producer.setParameters(params); 
        }
	}

    /**
     * 启动
     */
    public final void start() {
    	// A missing query or consumer is only logged, and start() returns before any queue or
    	// thread is created.
    	if (producer == null || consumer == null) {
    		ARE.getLog(getClass()).error("Query or Consumer not set!");
    		return;
    	}
    	// A non-positive queueSize falls back to consumerNumber * 5 + 100, so 2 consumers give a
    	// capacity of 110.
    	int qsize = queueSize;
    	if (qsize <1){
    		qsize = consumerNumber * 5 + 100;
    	}
    	queue = new ArrayBlockingQueue<QueueElement<BizObject>>(qsize);

    	ExecutorService queueService = Executors.newFixedThreadPool(consumerNumber);
        try {
        	// 启动消费者线程，消费队列值
        	ConsumerThread[] consumerThreads = new ConsumerThread[consumerNumber];
        	// Consumers start before the query runs, so they wait in take() for the first result.
        	for (int i = 0; i < consumerNumber; i++){
        		consumerThreads[i] = new ConsumerThread(i,this);
        		queueService.execute(consumerThreads[i]);
        	}
        	
    		QueryResultHandler qh = new QueryResultHandler(){
				@Override
				public void handlObject(BizObject object) throws JBOException {
					try {
						QueueElement<BizObject> qe = QueueElement.element(object);
						put(qe, this);
						if (traceQueque){
							// Inside the anonymous handler, getClass() names the handler's own
							// class, so these trace lines go to that class's logger.
							ARE.getLog(getClass()).trace("Producer " + JboConsumerService.this.getName() + " put : " + qe.getSequnceNo());
						}
					} catch (InterruptedException e) {
						ARE.getLog(getClass()).error(e);
						throw new JBOException("Queque Intterrupted");
					}
				}

				@Override
				public boolean isContinue() {
					// 如果有消费者异常结束，则通知生产者也结束
					boolean cont = true;
		            for (ConsumerThread c : consumerThreads) {
		            	Exception exception = c.getException();
		            	if (exception != null){
		            		cont = false;
		            		break;
		            	}
		            }
					return cont;
				}};
				
				this.producer.forEach(qh,false);
        		
				// The end marker goes through the same put, so a failed consumer also ends the
				// wait for room for it.
				put(QueueElement.<BizObject> end(), qh);
        	} catch (Exception ex) {
        		ARE.getLog(getClass()).error("Produce  error.",ex);
        		// shutdownNow interrupts the consumers; the finally block still waits for the pool
        		// and clears the queue.
        		queueService.shutdownNow();
        		return;
        	} finally {
                queueService.shutdown();
                try {
                    queueService.awaitTermination(this.waitTerminationTime, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    ARE.getLog(getClass()).warn("Queue Interrupted when waiting task termination",e);
                } 
                // Removes leftover elements, including the end marker that the last consumer put
                // back.
                queue.clear();
        }
    }

    /**
     * Waits while the queue is full, which holds the query back to the consumers' pace, and stops
     * once a consumer has ended with an exception.
     */
    private void put(QueueElement<BizObject> qe, QueryResultHandler qh) throws InterruptedException {
		while (!queue.offer(qe, 1, TimeUnit.SECONDS)) {
			if (!qh.isContinue()) {
				throw new JBOException("Consumer failed");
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

	public int getWaitTerminationTime() {
		return waitTerminationTime;
	}

	public void setWaitTerminationTime(int waitTerminationTime) {
		this.waitTerminationTime = waitTerminationTime;
	}

	public Consumer<BizObject> getConsumer() {
		return consumer;
	}

	public void setConsumer(Consumer<BizObject> consumer) {
		this.consumer = consumer;
	}

	public boolean isTraceQueque() {
		return traceQueque;
	}

	public void setTraceQueque(boolean traceQueque) {
		this.traceQueque = traceQueque;
	}

	/**
	 * Wraps one clone of the consumer and is run as an executor task; its constructor name appears
	 * in trace logs.
	 */
	private static class ConsumerThread extends Thread {

		private Consumer<BizObject> consumer = null;
		/**
		 * Volatile so that a failure written here is seen by the producer thread that polls it
		 * through isContinue.
		 */
		private volatile Exception exception = null;
		private JboConsumerService service = null;

		public ConsumerThread(int threadIndex,JboConsumerService service) {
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
				QueueElement<BizObject> e = null;
				while (true) {
					e = service.queue.take();
	                if(service.traceQueque){
						ARE.getLog(getClass()).trace("Consumer " + this.getName() + " taked : " +  e.getSequnceNo());
					}
					if (e.isEnd()) {
						// Putting the marker back lets the next waiting consumer receive it too.
						service.queue.put(e);
						break;
					} else {
						consumer.process(e.getObject());
					}
				}
			} catch (Exception ex) {
				ARE.getLog(getClass()).error(ex);
				exception = ex;
			} finally {
				try {
					// Runs after both normal and failed processing; an exception from end()
					// replaces any exception stored earlier.
					consumer.end();
				} catch (A3Exception e1) {
					ARE.getLog(getClass()).error(e1);
					exception = e1;
				}
			}
		}
	}
}
