/*
 * Drives a table-shaped record stream from a DataProvider through a chain of Handlers, either on
 * the calling thread or on a pool of handler threads fed through a bounded queue. parse opens the
 * provider, numbers each record in its first field, passes the record to every handler in order,
 * and always closes the provider at the end. Handlers get start before the first record and end
 * after the last one. Failures go to an optional exception handler and are counted against
 * maxExceptionNumber, and processing stops once that limit is passed; without an exception
 * handler, the first failure stops it. In multi-thread mode each worker gets its own handler
 * copies, and a record whose first field is -1 marks the end of the queue.
 */
package com.velvora.are.dpx.recordset;

import com.velvora.are.ARE;
import com.velvora.are.lang.ObjectX;
import com.velvora.are.log.Log;
import com.velvora.are.metadata.TableMetaData;
import com.velvora.are.sql.SQLConstants;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 
 * RecordSet
 * <p>
 * RecordSet has one {@link DataProvider} and few {@link Handler}. When parse RecordSet,
 * {@link RecordSet} read a record every time, and apply all handlers to this record.
 * </p>
 * <p>
 * When parse is end, all handlers are closed.
 * </p>
 * 
 */
public class RecordSet {

	/**
	 * name of RecordSet, "NO_NAME" if metadata has no name
	 */
	private String name = null;

	/**
	 * RecordSet MetaData
	 */
	private TableMetaData metaData;

	/**
	 * List of handlers
	 */
	private List<Handler> handlers;

	/**
	 * current record
	 */
	private Record currentRecord = null;
	/**
	 * A empty record has no data,only template
	 */
	private Record recordTemplet = null;

	/**
	 * number of handler threads
	 */
	private int handlersThreadNumber = 1;
	/**
	 * handler termination timeout in minutes, default 30; 3 is used if not
	 * greater than 0
	 */
	private int awaitHandlerTermination = 30;
	/**
	 * size of memory queue between read thread and handler thread
	 * <p>
	 * if recordQueueSize <handlersThreadNumber, handlersThreadNumber*5+100 is
	 * used
	 * </p>
	 */
	private int recordQueueSize = 0;
	/**
	 * memory queue between read thread and handler threads
	 */
	private BlockingQueue<Record> recordQueue = null;

	/**
	 * readed Record number
	 */
	private int recordNumber = 0;
	/**
	 * Interval for the periodic info line written while reading; 0 or a negative value turns it
	 * off, so records are then traced only at trace level.
	 */
	private int showInfoSeconds = 0;

	/**
	 * handler of exception when deal with a record, define it if you don't want
	 * break process when a exception occurred
	 */
	private Handler exceptionHandler = null;
	/**
	 * max exception number can be supported, default is 100. if number of
	 * exception is exceed this value ,process is terminated.
	 */
	private int maxExceptionNumber = 100;

	private Log logger = ARE.getLog("com.velvora.are.dpx.recordset");

	/**
	 * Set by parse when it begins and ends; handler threads also overwrite parseEndTime when
	 * ending their handlers, and trace level 2 reports the difference in seconds.
	 */
	private long parseBeginTime, parseEndTime;

	/**
	 * exception number occurred when called exceptionHandler.handle()
	 */
	private int exceptionNumber = 0;

	/**
	 * Leaves metaData and the record template unset, so setMetaData must be called before parse or
	 * createRecord.
	 */
	public RecordSet() {
		handlers = new ArrayList<Handler>();
	}

	public RecordSet(TableMetaData tableMetaData) {
		handlers = new ArrayList<Handler>();
		setMetaData(tableMetaData);
	}

	/**
	 * The name falls back to NO_NAME when it is null or empty. The template is built from the
	 * column list, and every record read is a clone of it. tableMetaData must not be null.
	 */
	public void setMetaData(TableMetaData tableMetaData) {
		this.metaData = tableMetaData;
		this.name = metaData.getName();
		if (name == null || name.equals(""))
			name = "NO_NAME";
		this.recordTemplet = new Record(tableMetaData.getColumns());
	}

	/**
	 * Returns a fresh clone of the template, or null after logging if cloning is refused.
	 */
	public Record createRecord() {
		Record r = null;
		try {
			r = (Record) this.recordTemplet.clone();
		} catch (CloneNotSupportedException e) {
			ARE.getLog(getClass()).error(e);
		}
		return r;
	}

	/**
	 * add a record handler into process chain
	 * 
	 * @param handler
	 *            handler of record
	 */
	public void addHandler(Handler handler) {
		// Handlers run in insertion order for each record; adding the same handler twice makes it
		// run twice.
		handlers.add(handler);
	}

	/**
	 * remove a handler from handler list
	 * 
	 * @param handler
	 */
	public void removeHandler(Handler handler) {
		// Removes only the first entry equal to the argument.
		handlers.remove(handler);
	}

	public void removeAllHandler() {
		handlers.clear();
	}

	public Handler[] getHandlers() {
		// Returns a new array, so changing it does not change the chain.
		return handlers.toArray(new Handler[0]);
	}

	/**
	 * parse RecordSet,start read data and process them every handlers.
	 * 
	 * @param provider
	 *            DataProvider.
	 * @throws RecordSetException
	 *             when a exception is thrown while processing
	 */
	public void parse(DataProvider provider) throws RecordSetException {
		parseBeginTime = System.currentTimeMillis();
		try {
			// Level 0 logs the column layout and refills the cached field types.
			trace(0, null, "R");
			provider.open(this);
			// The setter never stores a value below 1, so this branch means exactly one thread:
			// everything runs on the caller's thread.
			if (handlersThreadNumber <= 1) {
				parseThisThread(this, provider);
			} else {
				parseMultiThread(this, provider);// use thread pool
			}
		} catch (RecordSetException e) {
			// Only RecordSetException is wrapped here; the wrapper adds the count of records read
			// so far.
			throw new RecordSetException("[RecordSet] Process record error. Record Number:  " + recordNumber, e);
		} finally {
			// The provider is closed even when opening or processing failed, and then the end line
			// with the elapsed time is logged.
			provider.close();
			parseEndTime = System.currentTimeMillis();
			trace(2, null, "R");
		}
	}

	private void parseThisThread(RecordSet rs, DataProvider provider) throws RecordSetException {
		try {
			for (Handler h : handlers) {
				h.start(rs);
			}
			if (exceptionHandler != null) {
				exceptionHandler.start(rs);
			}

			// One Record object is reused for every row: readRecord fills it and clear empties it
			// after the handlers run, so a handler that keeps a reference to it sees it
			// overwritten by the next row.
			currentRecord = createRecord();
			// Interval in milliseconds; for example, showInfoSeconds 10 gives 10000.
			long it = showInfoSeconds * 1000;
			long lastShow = System.currentTimeMillis();
			while (provider.readRecord(currentRecord)) {
				// Field 0 is set to the 1-based sequence number after each successful read.
				currentRecord.internalData()[0].setValue(++recordNumber);
				long now = System.currentTimeMillis();
				// At most one info line is written per interval; other records go to trace level
				// only.
				if (showInfoSeconds > 0 && now - lastShow >= it) {
					trace(8, currentRecord);
					lastShow = now;
				} else {
					trace(1, currentRecord);
				}
				trace(1, currentRecord, "H0");
				try {
					for (Handler h : handlers) {
						h.handleRecord(this, currentRecord);
					}
				} catch (Exception ex) {
					// Without an exception handler, the first failure ends the loop and is
					// rethrown as a RecordSetException.
					if (exceptionHandler == null) {
						logException("No exception handler define, break process!", ex);
						throw (ex instanceof RecordSetException) ? (RecordSetException) ex : new RecordSetException(ex);
					} else {
						Map<Record, Exception> batchExceptions = null;
						if (ex instanceof RecordSetException) {
							batchExceptions = ((RecordSetException) ex).getBatchExceptions();
						}
						// A batch failure with several records counts each one, so a map of 3 adds
						// 3; a single-entry map or no map adds 1.
						if (batchExceptions != null && batchExceptions.size() > 1) {
							exceptionNumber += batchExceptions.size();
						} else {
							exceptionNumber++;
						}

						logException("Exception processed by exception handler, process continue!", ex);
						// Batch entries go to the exception handler one by one, each with its own
						// exception; otherwise the current record and the caught exception are
						// passed.
						if (batchExceptions != null && batchExceptions.size() > 0) {
							for (Record record : batchExceptions.keySet()) {
								exceptionHandler.handleException(this, record, batchExceptions.get(record));
							}
						} else {
							exceptionHandler.handleException(this, currentRecord, ex);

						}

						// check exception number
						if (exceptionNumber > maxExceptionNumber) {
							String msg = "Too many exceptin occurs, exceed max exception number(" + exceptionNumber
									+ ">" + maxExceptionNumber + "), break process!";
							throw new RecordSetException(msg);
						}
					}
				}
				// Empties the reused record so that values the provider leaves unset are not
				// carried over from the previous row.
				currentRecord.clear();
			}
		} catch (Exception ex) {
			// Any other exception from start, read or the handlers is wrapped, so parse only sees
			// RecordSetException.
			throw ex instanceof RecordSetException ? (RecordSetException) ex : new RecordSetException(ex);
		} finally {
			// end runs for every handler on both normal and failed exit. Failures in end are
			// counted like record failures, but only batch entries reach the exception handler,
			// because no single record applies here.
			for (Handler h : handlers) {
				try {
					h.end(this);
				} catch (Exception e) {
					if (exceptionHandler == null) {
						logException("No exception handler define, break process!", e);
						throw e instanceof RecordSetException ? (RecordSetException) e : new RecordSetException(e);
					} else {
						Map<Record, Exception> batchExceptions = null;
						if (e instanceof RecordSetException) {
							batchExceptions = ((RecordSetException) e).getBatchExceptions();
						}
						if (batchExceptions != null && batchExceptions.size() > 1) {
							exceptionNumber += batchExceptions.size();
						} else {
							exceptionNumber++;
						}

						logException("Exception processed by exception handler, process continue!", e);
						if (batchExceptions != null && batchExceptions.size() > 0) {
							for (Record record : batchExceptions.keySet()) {
								exceptionHandler.handleException(this, record, batchExceptions.get(record));
							}
						}

						// check exception number
						if (exceptionNumber > maxExceptionNumber) {
							String msg = "Too many exceptin occurs, exceed max exception number(" + exceptionNumber
									+ ">" + maxExceptionNumber + "), break process!";
							throw new RecordSetException(msg);
						}
					}
				}
			}

			// The exception handler is ended last, after all handlers. If that fails, it is
			// dropped from this RecordSet and the error is only logged.
			if (this.exceptionHandler != null) {
				try {
					this.exceptionHandler.end(rs);
				} catch (Exception eh) {
					exceptionHandler = null;
					logException("End exception handler error!", eh);
				}
			}
		}
	}

	private void parseMultiThread(RecordSet recordSet, DataProvider provider) throws RecordSetException {
		// With no handlers, nothing is read and parse still closes the provider.
		if (ObjectX.empty(handlers))
			return;

		// For example, 4 threads with the default size 0 give a queue of 4*5+100 = 120 records; a
		// configured size at least equal to the thread count is used as is.
		int qsize = recordQueueSize < handlersThreadNumber ? (handlersThreadNumber * 5 + 100) : recordQueueSize;
		recordQueue = new ArrayBlockingQueue<Record>(qsize);
		// Each HandlerThread is submitted to the pool as a task, so its run method executes on a
		// pool worker rather than as a separately started thread.
		ExecutorService handlerService = Executors.newFixedThreadPool(handlersThreadNumber);
		HandlerThread[] handlerThread = new HandlerThread[handlersThreadNumber];
		try {
			// starter handler thread
			for (int i = 0; i < handlersThreadNumber; i++) {
				// Every worker gets its own copy of the exception handler and of each handler, so
				// handler instances are not shared across threads.
				Handler exceptionHandler = copyExceptionHandler();
				handlerThread[i] = new HandlerThread(i, recordSet, createHandlers(), exceptionHandler);
				handlerService.execute(handlerThread[i]);
			}

			// read record to queue for handler thread
			currentRecord = createRecord();
			long it = showInfoSeconds * 1000;
			long lastShow = System.currentTimeMillis();
			while (provider.readRecord(currentRecord)) {
				// 检查状态
				RecordSetException exception = getException(handlerThread);
				if (this.exceptionHandler != null) {
					synchronized (this) {
						if (exceptionNumber > maxExceptionNumber) {
							throw new RecordSetException("Handler exception "
									+ " occurred more than maxExceptionNumber(" + maxExceptionNumber + ")");
						}
					}
				} else {
					if (exception != null)
						throw exception;
				}

				currentRecord.internalData()[0].setValue(++recordNumber);
				long now = System.currentTimeMillis();
				if (showInfoSeconds > 0 && now - lastShow >= it) {
					trace(8, currentRecord);
					lastShow = now;
				} else {
					trace(1, currentRecord);
				}

				try {
					// A clone is queued so the reader can reuse currentRecord at once. put blocks
					// while the queue is full, which keeps reading at the workers' pace.
					recordQueue.put((Record) currentRecord.clone());
					currentRecord.clear();

				} catch (Exception e) {
					logger.error("Read record error.", e);// $NON-NLS-1$
					throw new RecordSetException(e);
				}
			}

		} catch (Exception e) {
			// Dropping the queued records lets workers reach the end marker, put in the finally
			// block, sooner.
			recordQueue.clear();
			throw e;
		} finally {
			// read end,give handler threads the stop signal
			if (currentRecord != null) {
				// The reused record becomes the end marker, with -1 in field 0; sequence numbers
				// start at 1, so no data record matches it. Each worker puts the marker back after
				// seeing it, so every sibling also stops.
				currentRecord.internalData()[0].setValue(-1);
				try {
					recordQueue.put(currentRecord);// eof record, handler will
													// quit when receive it

				} catch (InterruptedException e) {
					logger.warn("Parse Interrupted when put eof record", e); //$NON-NLS-1$
				}
			}
			// shutdown accepts no new tasks but lets the running workers finish draining the
			// queue.
			handlerService.shutdown();
			// wait until all handler thread complete.
			try {
				// Waits in one-minute steps: 30 allows up to 30 waits, and 0 or a negative value
				// falls back to 3.
				int minutes = awaitHandlerTermination > 0 ? awaitHandlerTermination : 3;
				boolean terminated = false;
				logger.trace("Await handlers termination, max wait " + minutes + "  minutes...");//$NON-NLS-3$
				do {
					logger.warn("Await handlers termination 1 minutes...");//$NON-NLS-3$
					terminated = handlerService.awaitTermination(1, TimeUnit.MINUTES);
					minutes--;
				} while (!terminated && minutes > 0);

				if (terminated) {
					logger.trace("All handlers complete,parseMultiThread finished normally!"); //$NON-NLS-1$ 
				} else {
					logger.error("Awaiting handlers' termination " + " is timed out: " //$NON-NLS-1$ //$NON-NLS-2$
							+ "(" + awaitHandlerTermination + "minutes)" //$NON-NLS-1$ //$NON-NLS-2$
							+ "，current thread stacks ：");
					// On timeout, stacks of all live threads are logged, filtered to those whose
					// text contains the value of the StackKey4RecordSet property.
					for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
						String stackInfo = getTrackString(st);
						String stackKey = ARE.getProperty("StackKey4RecordSet", "");
						if (stackInfo.contains(stackKey)) {
							logger.error("\r\n" + stackInfo);
						}
					}

					throw new RecordSetException("Awaiting handlers' termination " + " is timed out: " //$NON-NLS-1$ //$NON-NLS-2$
							+ "(" + awaitHandlerTermination + "minutes)"); //$NON-NLS-1$ //$NON-NLS-2$
				}

			} catch (InterruptedException e) {
				logger.warn("Parse Interrupted when waiting handler termination", e); //$NON-NLS-1$
				// If interrupted while waiting, the workers are interrupted too and the caller's
				// interrupt flag is restored before failing.
				handlerService.shutdownNow();
				Thread.currentThread().interrupt();
				throw new RecordSetException(e);
			}

			recordQueue.clear();

			String error = "RecordSet多线程处理数据时发生了一个或多个报错，报错信息请查看之前的日志";
			// 检查各handler线程是否有异常

			if (exceptionHandler == null) {
				RecordSetException exception = getException(handlerThread);
				if (exception != null) {
					throw new RecordSetException(error);
				}
			} else {
				if (exceptionNumber > maxExceptionNumber) {
					throw new RecordSetException(error);
				} else if (exceptionNumber > 0) {
					ARE.getLog(getClass()).debug(
							"虽然PRH报错(exceptionNumber=" + exceptionNumber + ")，但错误数在容忍范围内(maxExceptionNumber="
									+ maxExceptionNumber + ")");
				}
			}
		}
	}

	/**
	 * Renders frames as Class.method() line, joined with " <- " and a line break; a null array
	 * gives an empty string.
	 */
	private String getTrackString(StackTraceElement[] st) {
		if (st == null)
			return "";
		StringBuffer sbf = new StringBuffer();
		for (StackTraceElement e : st) {
			if (sbf.length() > 0) {
				sbf.append(" <- ");
				sbf.append(System.getProperty("line.separator"));
			}
			sbf.append(MessageFormat.format("{0}.{1}() {2}", e.getClassName(), e.getMethodName(), e.getLineNumber()));
		}
		return sbf.toString();
	}

	/**
	 * Guards logException so the lines that concurrent workers log for one failure stay together.
	 */
	private Object logLock = new Object();

	/**
	 * 记录异常
	 * 
	 * @param errorMessage
	 * @param e
	 */
	private void logException(String errorMessage, Exception e) {
		// Logs the message and the exception, then walks the cause chain. For each
		// RecordSetException with a batch map, it logs every failed record's non-null fields with
		// that record's exception message; for an SQLException, it logs each chained next
		// exception.
		synchronized (logLock) {
			ARE.getLog(getClass()).error(errorMessage, e);// $NON-NLS-1$
			for (Throwable tmp = e; tmp != null; tmp = tmp.getCause()) {
				if (tmp instanceof RecordSetException) {
					RecordSetException rse = (RecordSetException) tmp;
					if (rse.getBatchExceptions() != null) {
						for (Map.Entry<Record, Exception> en : rse.getBatchExceptions().entrySet()) {
							String error = "报错数据: " + getRecordInfo(en.getKey());
							if (en.getValue() != null) {
								error += " --> 异常= " + en.getValue().getMessage();
							}

							ARE.getLog(getClass()).error(error);
						}
						if (rse.getBatchExceptions().size() > 0) {
						}
					}
				} else if (tmp instanceof SQLException) {
					SQLException sqle = (SQLException) tmp;
					while ((sqle = sqle.getNextException()) != null) {
						ARE.getLog(getClass()).error("NextException：" + sqle.getMessage());
					}
				}
			}
		}
	}

	/**
	 * 捕获异常
	 * 
	 * @param threads
	 * @return
	 */
	private RecordSetException getException(HandlerThread[] threads) {
		// 排查是否有哪个线程出现了异常
		RecordSetException exception = null;
		// Returns the first stored failure in thread index order, or null when no worker has one;
		// null slots are skipped.
		for (HandlerThread t : threads) {
			if (t != null) {
				exception = t.getException();
				if (exception != null) {
					return exception;
				}
			}
		}
		return exception;
	}

	/**
	 * create a copy of every handler for one handler thread
	 */
	private Handler[] createHandlers() throws RecordSetException {
		// The copies keep the chain order. A ConcurrentHandler supplies its own new instance;
		// otherwise a Cloneable handler is copied through its public clone method, found by
		// reflection. Any other handler fails the parse before any record is read.
		Handler[] th = new Handler[handlers.size()];
		for (int i = 0; i < handlers.size(); i++) {
			Handler h = handlers.get(i);
			Handler nh = null;
			Class<? extends Handler> clz = h.getClass();
			if (h instanceof ConcurrentHandler) {
				nh = ((ConcurrentHandler) h).newHandler();
				logger.trace("Clone handler " + clz.getName() + " for multi-hread ok!");// $NON-NLS-1$
															// //$NON-NLS-2$
			} else if (h instanceof Cloneable) {
				try {
					Method m = clz.getMethod("clone");
					nh = (Handler) m.invoke(h);
					logger.trace("Clone handler " + clz.getName() + " for multi-hread ok!");// $NON-NLS-1$
																// //$NON-NLS-2$

				} catch (Exception e) {
					logger.error("Clone handler error. " + clz.getName(), e);// $NON-NLS-1$
					throw new RecordSetException("Copy handler for multi thread error", e);//$NON-NLS-1$
				}
			} else {
				throw new RecordSetException("Handler " + clz.getName() + " can not  create concurrent handler!");//$NON-NLS-1$ //$NON-NLS-2$
			}
			th[i] = nh;
		}
		return th;
	}

	/**
	 * 每个处理线程都new一个exceptionHandler 这里要求exceptionHandler应该要实现ConcurrentHandler
	 * 
	 * @return
	 * @throws RecordSetException
	 */
	private Handler copyExceptionHandler() throws RecordSetException {
		// Unlike the other handlers, the exception handler can only be copied through
		// ConcurrentHandler, and a null copy is rejected.
		if (exceptionHandler == null)
			return null;
		if (exceptionHandler instanceof ConcurrentHandler) {
			Handler eh = ((ConcurrentHandler) exceptionHandler).newHandler();
			if (eh == null)
				throw new RecordSetException(exceptionHandler.getClass() + ".newHandler() return null");
			return eh;
		}
		throw new RecordSetException("exceptionHandler must implements ConcurrentHandler");
	}

	/**
	 * get RecordSet name
	 */
	public String getName() {
		return name;
	}

	public TableMetaData getMetaData() {
		return metaData;
	}

	/**
	 * get empty templet of Record with form of DataColumns, Used for create a
	 * new Record to read into a record fast.
	 * 
	 * @return Record
	 */
	public Record getRecordTemplet() {
		return recordTemplet;
	}

	/**
	 * get number of records was read before
	 */
	public int getRecordNumber() {
		// Incremented by the reading thread, so in multi-thread mode it counts records queued, not
		// records handled.
		return recordNumber;
	}

	public int getExceptionNumber() {
		// Summed on the calling thread, or by worker threads under the RecordSet lock, with each
		// record of a multi-record batch counted.
		return exceptionNumber;
	}

	/**
	 * get Handler thread number
	 * 
	 * @return
	 */
	public int getHandlersThreadNumber() {
		return handlersThreadNumber;
	}

	/**
	 * 设置处理线程数,可在多线程中提高处理速度
	 * <p>
	 * 如果线程数<=1 则将使用本线程不用其他线程
	 * </p> 可在parse之前设置用于提高速度
	 * 
	 * @param handlersThreadNumber
	 */
	public void setHandlersThreadNumber(int handlersThreadNumber) {
		// Values below 1 are stored as 1.
		this.handlersThreadNumber = handlersThreadNumber < 1 ? 1 : handlersThreadNumber;
	}

	/**
	 * 获取读数据线程和处理数据线程之间的公用队列的长度
	 * <p>
	 * 如果这个队列长度越大，则占用的内存就越多，过小则在多线程的情况下，将影响读线程和写线程之间的处理速度
	 * </p>
	 * 
	 * @return
	 */
	public int getRecordQueueSize() {
		return recordQueueSize;
	}

	/**
	 * 设置读数据线程和处理数据线程之间的公用队列的长度
	 * <p>
	 * 如果这个队列长度越大，则占用的内存就越多，过小则在多线程的情况下，将影响读线程和写线程之间的处理速度
	 * </p>
	 * 
	 * @param recordQueueSize
	 */
	public void setRecordQueueSize(int recordQueueSize) {
		// Values below the thread count, including the default 0, make parseMultiThread use
		// threads*5+100 instead.
		this.recordQueueSize = recordQueueSize;
	}

	/**
	 * @return the awaitHandlerTermination
	 */
	public int getAwaitHandlerTermination() {
		return awaitHandlerTermination;
	}

	/**
	 * @param awaitHandlerTermination
	 *            the awaitHandlerTermination to set
	 */
	public void setAwaitHandlerTermination(int awaitHandlerTermination) {
		// Minutes that parseMultiThread waits for workers after reading ends; 0 or less means 3.
		this.awaitHandlerTermination = awaitHandlerTermination;
	}

	/**
	 * @return the showInfoSeconds
	 */
	public int getShowInfoSeconds() {
		return showInfoSeconds;
	}

	/**
	 * <p>
	 * 显示prh处理信息：n秒显示一次
	 * </p>
	 * 
	 * @param showInfoSeconds
	 */
	public void setShowInfoSeconds(int showInfoSeconds) {
		// 0 or less disables the periodic info line.
		this.showInfoSeconds = showInfoSeconds;
	}

	/**
	 * get current process record
	 * 
	 * @return Record
	 */
	public Record getCurrentRecord() {
		// In multi-thread mode this is the reader's reused buffer, not the record a worker is
		// handling.
		return currentRecord;
	}

	/**
	 * get Handler that handle all exceptions occured when called pipe of
	 * handlers
	 * 
	 * @return Handler
	 */
	public Handler getExceptionHandler() {
		return exceptionHandler;
	}

	/**
	 * set exception handler
	 * <p>
	 * If handler is defined and maxExceptionNumber is exceeded, process is
	 * breaked and throw a Exception.
	 * </p>
	 * 
	 * @param exceptionHandler
	 */
	public void setExceptionHandler(Handler exceptionHandler) {
		// In multi-thread mode it must implement ConcurrentHandler, because each worker gets its
		// own copy.
		this.exceptionHandler = exceptionHandler;
	}

	/**
	 * 
	 * get max exception number that allowed, when exception occurred but number
	 * of exceptions is not exceed this value, process can continue
	 * 
	 * @return
	 */
	public int getMaxExceptionNumber() {
		return maxExceptionNumber;
	}

	/**
	 * 
	 * set max number of exceptions that allowed
	 * <p>
	 * Exception number includes a exception occurred in a Handler(or it's
	 * descents) called{@link Handler#handleRecord(RecordSet,Record)}
	 * </p>
	 * 
	 * @param maxException>0
	 */
	public void setMaxExceptionNumber(int maxException) {
		// Compared with >, so the count may reach this value without stopping the process.
		this.maxExceptionNumber = maxException;
	}

	/**
	 * field's base data type of columns, corresponding to array index
	 */
	private int[] flsType = null;

	/**
	 * Trace lines from the reading side are tagged P0.
	 */
	private void trace(int level, Record record) {
		trace(level, record, "P0");
	}

	// level: 0 begin, 1 record, 2 end, 8 periodic info
	private void trace(int level, Record record, String threadFlag) {
		// Fills the cache for calls made before any level-0 trace, for example from appendRecord's
		// callers.
		if (flsType == null) {
			Field[] flds = this.recordTemplet.internalData();
			flsType = new int[flds.length];
			for (int i = 0; i < flds.length; i++) {
				flsType[i] = flds[i].getType();
			}
		}

		StringBuffer sb = new StringBuffer("[PRH-").append(threadFlag).append("]");

		if (level == 0) {
			// Lists each column name with its base type name, separated by "|".
			sb.append("{recordNumber=START}").append("{beginTime=").append(parseBeginTime).append("}{");
			Field[] flds = this.recordTemplet.internalData();
			flsType = new int[flds.length];
			for (int i = 0; i < flds.length; i++) {
				sb.append(flds[i].getName()).append(" ").append(SQLConstants.getBaseDataTypeName(flds[i].getType()))
						.append("|");
				flsType[i] = flds[i].getType();
			}
			sb.append("}");
			logger.info(sb);
		} else if (level == 2) {
			// Elapsed time is given in seconds, so 1500 ms logs 1.5.
			sb.append("{recordNumber=END}").append("{beginTime=").append(parseBeginTime).append(",endTime=")
					.append(parseEndTime).append(",elapsedTime=").append((parseEndTime - parseBeginTime) / 1000.0)
					.append("}").append("{totalCount=").append(recordNumber).append("}");
			logger.info(sb);
		} else if (level == 8) {
			// Periodic info line, logged at info level with the current queue fill, or 0 when no
			// queue was created.
			sb.append("{recordNumber=").append(recordNumber).append("}").append("{currentTime=")
					.append(System.currentTimeMillis()).append(",queueSize=")
					.append(recordQueue == null ? 0 : recordQueue.size()).append("}{");

			appendRecord(sb, record).append("}");

			logger.info(sb);
		} else if (logger.isTraceEnabled()) {
			sb.append("{recordNumber=").append(recordNumber).append("}").append("{currentTime=")
					.append(System.currentTimeMillis()).append(",queueSize=")
					.append(recordQueue == null ? 0 : recordQueue.size()).append("}{");

			appendRecord(sb, record).append("}");

			logger.trace(sb);
		}
	}

	private StringBuffer appendRecord(StringBuffer sb, Record record) {
		if (flsType == null) {// field types not initialized yet
			Field[] flds = this.recordTemplet.internalData();
			flsType = new int[flds.length];
			for (int i = 0; i < flds.length; i++) {
				flsType[i] = flds[i].getType();
			}
		}
		// Each value is read with the getter picked by its cached type code (1 getInt, 2 getLong,
		// 4 getDouble, 8 getBoolean, 16 getDate, 0 and unknown codes getString). Null values print
		// NULL and values are separated by "|". Indexes must match the template's fields.
		Field[] flds = record.internalData();
		for (int i = 0; i < flds.length; i++) {
			if (flds[i].isNull()) {
				sb.append("NULL");
			} else {
				switch (flsType[i]) {
				case 0:
					sb.append(flds[i].getString());
					break;
				case 1:
					sb.append(flds[i].getInt());
					break;
				case 2:
					sb.append(flds[i].getLong());
					break;
				case 4:
					sb.append(flds[i].getDouble());
					break;
				case 8:
					sb.append(flds[i].getBoolean());
					break;
				case 16:
					sb.append(flds[i].getDate());
					break;
				default:
					sb.append(flds[i].getString());
					break;
				}
			}
			if (i != flds.length - 1)
				sb.append("|");
		}
		return sb;
	}

	/**
	 * Builds "name=value,  " for each non-null field, for example "ID=5,  NAME=x,  "; a null
	 * record gives an empty string.
	 */
	private static String getRecordInfo(Record currentRecord) {
		String data = "";
		if (currentRecord != null && currentRecord.getFields() != null) {
			for (Field f : currentRecord.getFields()) {
				if (!f.isNull()) {
					data += f.getName() + "=" + f.getValue() + ",  ";
				}
			}
		}
		return data;
	}

	// 多线程处理数据线程
	private static class HandlerThread extends Thread {
		// 句柄组号
		private int index = 0;
		private RecordSet recordSet = null;
		private Handler[] handlers = null;
		/**
		 * Set by run when this worker stops on a failure or an end failure; the reading thread
		 * reads it through getException.
		 */
		private RecordSetException exception = null;
		/**
		 * This worker's own copy, or null when the RecordSet has no exception handler.
		 */
		private Handler exceptionHandler = null;

		public HandlerThread(int threadIndex, RecordSet recordSet, Handler[] handlers, Handler exceptionHandler) {
			// The name is given to this Thread object, which the pool only runs as a task.
			super("HandlerGroup-" + threadIndex);
			this.index = threadIndex;
			this.recordSet = recordSet;
			this.handlers = handlers;
			this.exceptionHandler = exceptionHandler;
		}

		/**
		 * 捕获异常记录信息
		 * 
		 * @return
		 */
		public RecordSetException getException() {
			return this.exception;
		}

		/**
		 * 处理队列中的数据
		 */
		@Override
		public void run() {
			// With no handlers, the worker ends at once without consuming the queue.
			if (ObjectX.empty(handlers))
				return;
			Record currentRecord = null;
			try {
				// Level 0 is traced once per handler, so a worker with two handlers logs its start
				// line twice.
				for (Handler h : handlers) {
					recordSet.trace(0, null, "H" + index);
					h.start(recordSet);
				}
				if (this.exceptionHandler != null) {
					this.exceptionHandler.start(recordSet);
				}

				// The loop is left only through the end-marker break or by an exception reaching
				// the outer catches.
				while (this.exception == null) {
					currentRecord = recordSet.recordQueue.take();
					if (this.eof(currentRecord)) {
						recordSet.recordQueue.put(currentRecord);// put eof
																	// again for
																	// another
																	// handler
																	// group
																	// thread
						break;// eof
					}

					recordSet.trace(1, currentRecord, "H" + index);
					try {
						for (Handler h : handlers) {
							h.handleRecord(recordSet, currentRecord);
						}

					} catch (Exception e) {
						// Without an exception handler, the failure propagates to the outer catch,
						// which stores it and stops every worker.
						if (this.exceptionHandler == null) {
							throw e;
						} else {
							Map<Record, Exception> batchExceptions = null;
							if (e instanceof RecordSetException) {
								batchExceptions = ((RecordSetException) e).getBatchExceptions();
							}

							// Locked on the RecordSet, the same monitor the reading thread holds
							// when checking the count. Over the limit, this worker empties the
							// queue and queues an end marker, so all workers stop after their
							// current record.
							synchronized (recordSet) {// check exception number
								if (batchExceptions != null && batchExceptions.size() > 1) {
									recordSet.exceptionNumber += batchExceptions.size();
								} else {
									recordSet.exceptionNumber++;
								}

								if (recordSet.exceptionNumber > recordSet.maxExceptionNumber) {
									recordSet.recordQueue.clear();
									this.setEof();
								}
							}

							// The failed row's data is added unless several batch records failed,
							// since logException logs those one by one.
							String msg = "Exception occurred (exceptionNumber=" + recordSet.exceptionNumber
									+ ",maxExceptionNumber=" + recordSet.maxExceptionNumber + ",error=" + e.getMessage()
									+ ((batchExceptions != null && batchExceptions.size() > 1) ? "" : (",data="
											+ getRecordInfo(currentRecord))) + "), using ExceptionHandler:"
									+ exceptionHandler.getClass();

							recordSet.logException(msg, e);

							// 如果是批量更新的记录 handle all exception
							if (batchExceptions != null && batchExceptions.size() > 0) {
								for (Record record : batchExceptions.keySet()) {
									exceptionHandler.handleException(recordSet, record, batchExceptions.get(record));
								}
							} else {
								// 记录异常
								exceptionHandler.handleException(recordSet, currentRecord, e);
							}

						}
					}
				}

			} catch (InterruptedException e) {
				ARE.getLog(getClass()).error("Handler thread interrupted!", e);

				// An interrupt is recorded as this worker's failure, and the queue is emptied and
				// given an end marker.
				exception = new RecordSetException(e);
				recordSet.recordQueue.clear();
				this.setEof();
			} catch (Exception e) {
				String msg = "RecordSetException record error";
				if (e instanceof RecordSetException) {
					RecordSetException rse = (RecordSetException) e;
					// Only a non-batch failure adds the current row; batch failures log their own
					// records.
					if (rse.getBatchExceptions() == null || rse.getBatchExceptions().size() == 0) {
						String data = getRecordInfo(currentRecord);
						msg += "[data=" + data + "].";
					}
				}
				recordSet.logException(msg, e);

				// 出现异常，需要把队列中的数据清理掉
				exception = e instanceof RecordSetException ? (RecordSetException) e : new RecordSetException(e);
				recordSet.recordQueue.clear();
				this.setEof();

			} finally {
				RecordSetException rse = null;
				// Every handler is ended even after a failure; each successful end also updates
				// parseEndTime and logs an end line for this worker.
				for (Handler h : handlers) {
					// end every handler
					try {
						h.end(recordSet);
						recordSet.parseEndTime = System.currentTimeMillis();
						recordSet.trace(2, null, "H" + index);

					} catch (Exception e) {
						recordSet.logException("handler end error", e);
						// A RecordSetException from end becomes this worker's failure; with an
						// exception handler, it is counted like a record failure and its batch
						// records are passed on. Other exceptions are wrapped.
						if (e instanceof RecordSetException) {
							rse = (RecordSetException) e;
							exception = rse;
							if (this.exceptionHandler != null) {
								Map<Record, Exception> batchExceptions = rse.getBatchExceptions();
								synchronized (recordSet) {// check exception
															// number
									if (batchExceptions != null && batchExceptions.size() > 1) {
										recordSet.exceptionNumber += batchExceptions.size();
									} else {
										recordSet.exceptionNumber++;
									}

									if (recordSet.exceptionNumber > recordSet.maxExceptionNumber) {
										recordSet.recordQueue.clear();
										this.setEof();
									}
								}

								// handle all exception
								if (batchExceptions != null && batchExceptions.size() > 0) {
									for (Record r : batchExceptions.keySet()) {
										try {
											this.exceptionHandler.handleException(recordSet, r, batchExceptions.get(r));
										} catch (RecordSetException ex) {
											recordSet.logException("exceptionHandler.handleRecord error", ex);
										}
									}
								}
							}
						} else {
							// 其他异常不管那种形式抛出，均转为RecordSetException
							exception = new RecordSetException(e);
						}
					}
				}
				// end exceptionHandler
				if (this.exceptionHandler != null) {
					try {
						// Ended last; a failure here replaces any failure stored earlier.
						this.exceptionHandler.end(recordSet);
					} catch (Exception e) {
						recordSet.logException("exceptionHandler end error", e);
						// 其他异常不管那种形式抛出，均转为RecordSetException
						exception = (RecordSetException) (e instanceof RecordSetException ? e : new RecordSetException(e));
					}
				}
			}// finally
		}// run

		/**
		 * 判断记录是否为结束标记
		 * 
		 * @param r
		 * @return
		 */
		private boolean eof(Record r) {
			// A null record, or field 0 equal to -1, marks the end of the queue.
			return r == null || (!r.internalData()[0].isNull() && r.internalData()[0].getInt() == -1);
		}

		/**
		 * 放入结束标记记录
		 */
		private void setEof() {
			try {
				// Builds an end marker from the template; put can block on a full queue, which is
				// why the callers empty the queue first. Any failure surfaces as a
				// RuntimeException.
				Record end = (Record) recordSet.recordTemplet.clone();
				end.internalData()[0].setValue(-1);
				recordSet.recordQueue.put(end);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}// HandlerThread

}
