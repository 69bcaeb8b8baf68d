/*
 * Runs one producer against a pool of consumer threads through a bounded blocking queue. start()
 * launches consumerNumber workers, each holding its own clone of the configured consumer. It then
 * reads the producer on the calling thread, queues each item and finishes with an end marker.
 * Workers record the exception they fail with. The producer loop checks those records before each
 * item and while the queue is full, so a failed worker stops production.
 */
package com.velvora.are.dpx.pcm;

import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.AREUtilsException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ProducerConsumerService<T> {

	private String name = null;
	
	private int consumerNumber = 1;

	private int queueSize = 0;
	
	/**
	 * Milliseconds to wait for the pool to finish, applied once in the main path and again in the
	 * finally block.
	 */
	private int waitTerminationTime = 60000;

	private BlockingQueue<QueueElement<T>> queue = null;

	private Producer<T> producer = null;
	
	private Consumer<T> consumer = null;

	private boolean traceQueque = false;
	
	public final void start() throws AREException{
		if(this.producer==null){
			AREUtilsException.error(AREUtilsException.S1502_DPX_PROEUCER_NULL);
		}
		if(this.consumer==null){
			AREUtilsException.error(AREUtilsException.S1503_DPX_CONSUMER_NULL);
		}
		
		int qsize = this.queueSize;
		if(qsize<1){
			// The default capacity scales with the worker count: 3 consumers give 3*5+100 = 115
			// slots.
			qsize = this.consumerNumber * 5 +100;
		}
		
		queue = new ArrayBlockingQueue<QueueElement<T>>(qsize);
		ExecutorService queueService = Executors.newFixedThreadPool(this.consumerNumber);
		try{
			@SuppressWarnings("unchecked")
			ConsumerThread<T>[] consumerThreads = new ConsumerThread[this.consumerNumber];
			
			for(int i=0;i<this.consumerNumber;i++){
				consumerThreads[i] = new ConsumerThread<T>(i,this);
				queueService.execute(consumerThreads[i]);
			}
			
			this.producer.open();
			// Numbering restarts here, so each run's items count from 0 and its end markers from
			// -1.
			QueueElement.resetSequnceNo();
			while(this.producer.hasNext()){
				checkConsumers(consumerThreads);
				T obj = this.producer.next();
				QueueElement<T> qe = QueueElement.element(obj);
				putElement(qe, consumerThreads);
				if(this.traceQueque){
					ARE.getLog(this.getClass()).trace("Producer "+this.getName()+" put : "+qe.getSequnceNo());
				}
			}
			// One end marker reaches all workers, because each worker that takes it puts it back
			// before leaving.
			putElement(QueueElement.end(), consumerThreads);
			queueService.shutdown();
			queueService.awaitTermination(this.waitTerminationTime, TimeUnit.MILLISECONDS);
			// Surfaces an exception raised by a worker during its last items or in end().
			checkConsumers(consumerThreads);
		}catch(Exception e){
			queueService.shutdownNow();
			AREUtilsException.error(AREUtilsException.S1504_DPX_PROCESS_ERROR,e);
		}finally{
			// Runs on success and on failure, so the producer is closed and leftover elements,
			// such as the returned end marker, are cleared.
			queueService.shutdown();
			try {
				this.producer.close();
			} catch (A3Exception e1) {
				AREException.error(1505,e1);
			}
			try {
				queueService.awaitTermination(this.waitTerminationTime, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				AREUtilsException.error(AREUtilsException.S1505_DPX_PRODUCER_CLOSE_ERROR,e);
			}
			queue.clear();
		}
	}
	
	private void putElement(QueueElement<T> qe, ConsumerThread<T>[] consumerThreads) throws Exception{
		// Waits while the queue is full, stopping if a consumer has ended with an exception.
		while(!queue.offer(qe, 1, TimeUnit.SECONDS)){
			checkConsumers(consumerThreads);
		}
	}
	
	/**
	 * Rethrows the exception a consumer has ended with, if any.
	 */
	private static <T> void checkConsumers(ConsumerThread<T>[] consumerThreads) throws Exception{
		for(ConsumerThread<T> thread:consumerThreads){
			Exception exception = thread.getException();
			if(exception!=null){
				throw exception;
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
	 * Submitted to the pool as a Runnable; its own Thread name serves as the label in trace logs.
	 */
	private static class ConsumerThread<T> extends Thread{

		private Consumer<T> consumer =null;
		/**
		 * Written by the worker and read by the producer thread in checkConsumers(); volatile
		 * makes the write visible there.
		 */
		private volatile Exception exception =null;
		
		private ProducerConsumerService<T> service = null;
		
		public ConsumerThread(int threadIndex,ProducerConsumerService<T> service){
			super("ConsumerThread-"+service.getName()+"-"+threadIndex);
			this.service = service;
			this.consumer = service.consumer.clone();
		}
		
		public Exception getException(){
			return this.exception;
		}

		@Override
		public void run() {
			try{
				this.consumer.init();
				while(true){
					QueueElement<T> e = this.service.queue.take();
					if(this.service.traceQueque){
						ARE.getLog(this.getClass()).trace("Consumer "+this.getName()+" taked : "+e.getSequnceNo());
					}
					if(e.isEnd()){
						//结束时将最后一个也放回去在其他队列中通知结束
						this.service.queue.put(e);
						break;
					}else{
						this.consumer.process(e.getObject());
					}
				}
			}catch(Exception e){
				ARE.getLog(this.getClass()).error(e);
				this.exception = e;
			}finally{
				try {
					// Runs even after a failure; an exception thrown here replaces any earlier
					// one.
					this.consumer.end();
				} catch (A3Exception e) {
					ARE.getLog(this.getClass()).error(e);
					this.exception = e;
				}
			}
		}
	}
}
