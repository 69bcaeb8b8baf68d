/*
 * Reads messages from a JMS destination until a text message arrives whose text is null or matches
 * endMessageText, ignoring case. open builds the connection, session and consumer through
 * JMSFactory and starts delivery. hasNext blocks on receive and caches the message, which next
 * then returns. close releases the consumer, the session and then the connection. Each hasNext
 * call consumes one message, so hasNext and next must alternate.
 */
package com.velvora.are.dpx.pcm.producer.stream;

import com.velvora.are.A3Exception;
import com.velvora.are.ARE;
import com.velvora.are.AREException;
import com.velvora.are.dpx.pcm.Producer;
import com.velvora.are.io.jms.JMSFactory;
import com.velvora.are.lang.StringX;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * 使用JMS消息队列数据源<p>
 * 读取JMS消息数据，收到结束文本消息时停止
 *
 */
public class JmsProducer implements Producer< Message > {
    public static final int DESINATION_TYPE_QUEUE = 0;
    public static final int DESINATION_TYPE_TOPIC = 1;

    
    private String user = null;
    
    private String password = null;
    
    /**
     * Name that open passes to JMSFactory.getDestination.
     */
    private String destination = "TEST";
    
    private String endMessageText = "SHUTDOWN";
    
    private Connection connection = null;

    private Session session = null;
    
    private MessageConsumer consumer = null;

    /**
     * Message fetched by the latest hasNext call, or null once the end message has arrived.
     */
    private Message message = null;

    
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
    
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
    
    public String getEndMessageText() {
        return endMessageText;
    }

    public void setEndMessageText(String endMessageText) {
        this.endMessageText = endMessageText;
    }
    
    
    public void open() throws A3Exception {
        try {
            ConnectionFactory connectionFactory = JMSFactory.getConnectionFactory();
            // With no user set, the factory's default credentials are used; otherwise the user and
            // password are passed in.
            if(StringX.isEmpty(user)) {
                connection = connectionFactory.createConnection();
            } else {
                connection = connectionFactory.createConnection(user,password);
            }
            // The session is non-transacted with automatic acknowledgement, so a message is
            // acknowledged when receive returns it.
            session = connection.createSession(false,Session.AUTO_ACKNOWLEDGE);
            Destination destination = JMSFactory.getDestination(getDestination());
            consumer = session.createConsumer(destination);
            // Starting the connection last means delivery begins only after the consumer exists.
            connection.start();
        } catch (Exception ex) {
            ARE.getLog(getClass()).error("Open queue error",ex);
            // A setup failure is logged and rethrown as AREException; the objects created so far
            // stay in the fields for close to release.
            throw new AREException("Open queue error",ex);
        }
    }
    
    public boolean hasNext() throws A3Exception {
        try {
            // Blocks with no timeout until a message arrives; JMS returns null here if the
            // consumer is closed in the meantime.
            message = consumer.receive();
            if(isEndMessage(message)) message = null;
        } catch (JMSException e) {
            ARE.getLog(getClass()).error("Reiever connection error",e);
            throw new AREException("Reiever message error",e);
        }
        return message != null;
    }

    public Message next() throws A3Exception {
        return message;
    }
    
    public void close() throws A3Exception {
        try {
            // The consumer and session are closed first. A failure there is only logged, and the
            // finally block still stops and closes the connection.
            if(consumer != null) consumer.close();
            if(session != null) session.close();
          } catch (JMSException e) {
              ARE.getLog(getClass()).error("Close conusme,session error",e);
          } finally {
              if (connection != null) {
                  try {
                      connection.stop();
                      connection.close();
                  } catch (JMSException e) {
                    ARE.getLog(getClass()).error("Close connection error",e);
                  }
              }
          }
    }
    
    private boolean isEndMessage(Message message) throws A3Exception {
        boolean end = false;
        // Non-text messages never end the stream, while a TextMessage with null text does.
        if(message instanceof TextMessage) {
            try {
                String text = ((TextMessage) message).getText();
                end = (text==null)||(text.equalsIgnoreCase(getEndMessageText())); 
            } catch (JMSException e) {
                ARE.getLog(getClass()).error("Get end message error",e);
                throw new AREException("Check end  error",e);
            }
        }
        return end;
    }
    
    
}
