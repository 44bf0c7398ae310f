/*
 * Drives a full-screen SMS billing screen. create builds the instance and reloads the saved count.
 * The caller sets the required count, number, text, prompt and listener, then showPayload enters
 * the billing state and makes the canvas current. Every state change goes through setState, which
 * lays out that state's text with TextPaginator and repaints; keyPressed and pointerPressed page
 * through the text and then move between states. Each confirmed step runs sendSms on a new thread
 * that opens an SMS connection, builds a text message and, when its checks pass, counts it in the
 * static sentCount, which saveInt keeps in the record store "fee_sms_sent". When the count reaches
 * requiredCount it is reduced by that amount and the confirm state fires onSmsSent; a last confirm
 * fires onSuccess, and cancel fires onFailure.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 收费确认界面类
 */
public final class SmsConfirmCanvas extends Canvas {
    /**
     * 计费状态
     */
    private static final byte 
        STATE_BILLING   = 0,    // 计费确认等待用户确认
        STATE_SENDING   = 1,    // 正在发送
        STATE_RETRY     = 2,    // 还需继续发送短信
        STATE_CONFIRM   = 3,    // 发送成功，等待用户确认
        STATE_FAILED    = 4;    // 短信发送失败

    /**
     * Each call to create replaces it with the newest instance.
     */
    private static SmsConfirmCanvas instance;

    /** 屏幕宽度 */
    private final int       screenWidth;        
    /** 屏幕高度 */
    private final int       screenHeight;       
    /** 确认键的按键码 */
    private final int       confirmKey;         
    /** 取消键的按键码 */
    private final int       cancelKey;          
    /** 是否交换左右软键 */
    private final boolean   swapSoftkeys;       

    private final Font      font;                   // 字体
    private final Display   display;                // 当前显示
    /**
     * Opened by the send thread and cleared by closeConnection; null while no connection is open.
     */
    private MessageConnection connection;

    // 当前计费状态
    private byte            state;                  
    /** 应计费短信数量 */
    private int             requiredCount;          
    /**
     * 指定回调对象
     */
    private GameCallback listener;

    /**
     * 已发送短信数量
     */
    public static int sentCount;

    /**
     * Prompt for the billing state; null falls back to a default question.
     */
    private String activeMessage;                   // 激活提示
    private String successMessage;                  // 成功提示
    /** 目的电话号码 */
    private String          destinationNumber;      
    /** 消息内容 */
    private String          payloadText;            

    /** 文字内容 */
    private String[]        pageLines;              
    /** 分页 */
    private TextPaginator   pager;                  
    /** 当前页码 */
    private int             pageIndex;              
    /** 回调对象 */
    private Object payload;                         //有效载荷，回调时做为参数

    /**
     * 构造函数
     * @param swapSoftkeys 是否交换左右软键
     * @param display 当前游戏显示对象
     * @param screenWidth 屏幕宽度
     * @param screenHeight 屏幕高度
     * @param confirmKey 确认按键码
     * @param cancelKey 取消按建码
     */
    private SmsConfirmCanvas(int screenWidth, int screenHeight, int confirmKey, int cancelKey, boolean swapSoftkeys, Display display) {
         // Rejects a missing display up front, since showPayload shows this canvas through it.
         if(display==null){
       	   throw new NullPointerException();
         }
    	this.setFullScreenMode(true);
        this.confirmKey = confirmKey;
        this.cancelKey = cancelKey;
        this.swapSoftkeys = swapSoftkeys;
        this.display = display;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        //获取默认字体 
        this.font = Font.getDefaultFont();
        // sentCount is static and reloaded on every construction, so a count saved by an earlier
        // run carries over; loadInt gives 0 when nothing is stored.
        sentCount = loadInt("fee_sms_sent");
    }
    /**
     * 设置计费点
     * @param count
     */
    public void setRequiredCount(int count){
    	// Not validated: zero or less lets sendSms go straight to the confirm state without
    	// opening a connection.
    	this.requiredCount = count;
    }
    /**
     * 获取当前计费点
     * @return
     */
    public int getRequiredCount(){
    	return this.requiredCount;
    }
    /**
     * 获取已经发送的短信的条数
     * @return
     */
    public int getSentCount(){
    	return SmsConfirmCanvas.sentCount;
    }
     /**
      * 设置激活信息 
      * @param msg
      */
     public void setActiveMessage(String msg){
    	 this.activeMessage = msg;
     }
     /**
      * 设置目标电话号码
      * @param destinationNumber
      */
     public void setDestinationNumber(String destinationNumber){
    	 this.destinationNumber = destinationNumber;
     }
     /**
      * 设置消息内容
      * @param payloadTxt
      */
     public void setPayloadText(String payloadTxt){
    	 this.payloadText = payloadTxt;
     }
     /**
      * 设置回调监听
      * @param listener
      */
     public void setListener(GameCallback listener){
    	 this.listener = listener;
     }
     /**
      * 发送短信计费界面
      */
     public void showPayload(Object payload){
    	this.payload = payload;
		// Lays out the prompt before the canvas is shown, so paint has lines to draw.
		this.setState(STATE_BILLING);
		display.setCurrent(this);
     	
     }
    /**
     * 接收用户选择的确认
     */
    public void keyPressed(int keyCode) {
        // pageIndex is 1-based, and while more pages remain confirm only turns the page. With
        // three pages, confirm moves 1→2→3, and only the next confirm reaches the state switch.
        if (keyCode == confirmKey && pager != null && pageIndex < pager.getPageCount()) {
            // 确认键，且还有下一页
            pageLines = pager.getPage(++pageIndex);
            repaint();
            return;
        }

        // STATE_SENDING handles no keys, so confirm cannot start a second send while the thread
        // runs.
        switch (state) {
        case STATE_BILLING:
        case STATE_RETRY:
        case STATE_FAILED:
            if (keyCode == confirmKey) {
                // 计费确认，发送短信
            	setState(STATE_SENDING);
            } else if (keyCode == cancelKey && listener != null) {
                // Cancel reports failure but leaves the state and display as they are.
                listener.onFailure(payload);
            }
            break;

        case STATE_CONFIRM:
            if (keyCode == confirmKey && listener != null) {
                // 确认键，回调处理
                listener.onSuccess(payload);
            }
            break;
        }
    }

    /**
     * 根据屏幕触屏信息判断用户选择
     * @param x 点击触屏点的x坐标
     * @param y 点击触屏点的y坐标
     */
    public void pointerPressed(int x, int y) {
        // Hit areas mirror the labels drawn by drawConfirmSoftkey and drawCancelSoftkey: 5 pixels
        // in from the bottom corners, one font height tall, as wide as the label, bounds
        // exclusive.
        String confirmStr = (pager == null || pageIndex >= pager.getPageCount()) ? "确定" : "下一页";

        if (swapSoftkeys) {
            if (x > screenWidth - 5 - font.stringWidth(confirmStr) && x < screenWidth - 5 && y > screenHeight - 5 - font.getHeight()
                    && y < screenHeight - 5) {
                keyPressed(confirmKey);
            } else if (x > 5 && x < 5 + font.stringWidth("取消") && y > screenHeight - 5 - font.getHeight() && y < screenHeight - 5) {
                keyPressed(cancelKey);
            }
        } else {
            if (x > screenWidth - 5 - font.stringWidth("取消") && x < screenWidth - 5 && y > screenHeight - 5 - font.getHeight()
                    && y < screenHeight - 5) {
                keyPressed(cancelKey);
            } else if (x > 5 && x < 5 + font.stringWidth(confirmStr) && y > screenHeight - 5 - font.getHeight() && y < screenHeight - 5) {
                keyPressed(confirmKey);
            }
        }
    }

    /**
     * 显示绘制该界面
     */
    public void showNotify() {
        repaint();
    }

    /**
     * 绘制短信收费界面
     */
    public void paint(Graphics g) {
        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);

        // pageLines comes from layoutText, so paint relies on setState having run, as showPayload
        // ensures.
        drawLines(g, pageLines, 3);
        
        // STATE_SENDING draws no softkeys, matching keyPressed.
        switch (this.state) {
        case STATE_BILLING:
        case STATE_RETRY:
        case STATE_FAILED:
            drawConfirmSoftkey(g);
            drawCancelSoftkey(g);
            break;

        case STATE_CONFIRM:
            drawConfirmSoftkey(g);
            break;
        }
    }

    /**
     * 格式化文本，替换其中的字符串
     */
    private String formatText(String text) {
        // 替换动态字符串资源中的变量
        text = replaceAll(text, "\b", "");
        // Stray \b characters are removed first; then each doubled form is parked as \b, the
        // single form is replaced with its number, and \b turns back into the literal, so "&&sent"
        // prints as "&sent".
        text = replaceAll(text, "&&surplus", "\b");
        // Never negative: 3 required with 5 sent shows 0.
        text = replaceAll(text, "&surplus", String.valueOf(Math.max(getRequiredCount() - getSentCount(), 0)));
        text = replaceAll(text, "\b", "&surplus");
        text = replaceAll(text, "&&sent", "\b");
        text = replaceAll(text, "&sent", String.valueOf(getSentCount()));
        text = replaceAll(text, "\b", "&sent");
        text = replaceAll(text, "&&count", "\b");
        text = replaceAll(text, "&count", String.valueOf(getRequiredCount()));
        text = replaceAll(text, "\b", "&count");
        return text;
    }

    /**
     * 界面文字排版
     */
    private void layoutText(String text) {
        // Width leaves 10 pixels on each side, matching x = 10 in drawLines; pages are numbered
        // from 1.
        pager = new TextPaginator(formatText(text), screenWidth - 20, screenHeight - 50, 10, font);
        pageIndex = 1;
        pageLines = pager.getPage(pageIndex);
    }
    /**
     * 更改计费状态
     * @param state
     */
    private void setState(byte state){
    	// Called from the key handlers and from the send thread; the state is stored before its
    	// text is laid out.
    	this.state = state;
    	switch(state){
    	  // 计费激活状态
   		  case STATE_BILLING:
   			layoutText(activeMessage==null?"是否激活？":activeMessage);
   			break;
   		  case STATE_SENDING:
   			layoutText("发送中...");
   		    // The sending text is laid out first so it shows while the thread works; if the count
   		    // is already met, sendSms calls setState(STATE_CONFIRM) inside this call.
   		    sendSms();
   		    break;
   		  // 再次尝试发送
   		  case STATE_RETRY:
   			layoutText("已发送&sent条，还需发送&surplus条");
   		    break;
   		  case STATE_CONFIRM:	
   			layoutText(successMessage == null ? "发送成功" : successMessage);
   			// sms激活后回调
   			if(listener != null){
   				// Fires as soon as billing completes, before the user's confirm fires onSuccess.
   				listener.onSmsSent(payload);
   			}
   			break;
   		  case STATE_FAILED:
   			layoutText("发送失败，是否重试？");
   			break;
    	}
    	 repaint(); 
    	
    }
    
    /**
     * Close errors are ignored and the field is cleared, so a second call does nothing.
     */
    private void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException x) {
            }
            connection = null;
        }
    }
    /**
     * 发送短信计费
     */
    private void sendSms() {
        // One message per call, and each counted step below the total waits in STATE_RETRY for
        // another confirm. With 3 required and 0 sent, the count goes 1, then 2, then 3, which is
        // reduced to 0 and saved before the confirm state.
        if (sentCount < requiredCount) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String destination = "sms://" + destinationNumber;
                        connection = (MessageConnection) Connector.open(destination, Connector.WRITE, true);

                        TextMessage message = (TextMessage) connection.newMessage("text");
                        message.setAddress(destination);
                        message.setPayloadText(payloadText);
                        
                        // 连接与消息对象须使用默认的toString实现，否则视为发送失败
                        if(connection.toString().equals(connection.getClass().getName() + '@' + Integer.toHexString(connection.hashCode())) && message.toString().equals(message.getClass().getName() + '@' + Integer.toHexString(message.hashCode()))){
                        	closeConnection();
                            
                            // Saved after each step, so a restart resumes from the last counted
                            // message.
                            if (++sentCount < requiredCount) {
                                saveInt("fee_sms_sent", sentCount);
                                setState(STATE_RETRY);
                            } else {
                                // 短信计费完成，进入条目确认界面
                                sentCount -= requiredCount;
                                saveInt("fee_sms_sent", sentCount);
                                setState(STATE_CONFIRM);
                            }
                        }else{
                        	closeConnection();
                            // 计费等待用户再次尝试
                        	setState(STATE_FAILED);
                            repaint();
                        }
                    } catch (Exception x) {
                    	// Any failure, in opening the connection or building the message, ends in
                    	// STATE_FAILED, where confirm tries again.
                    	closeConnection();
                        
                        // 计费等待用户再次尝试
                        setState(STATE_FAILED);
                    }
                }
            }).start();
        } else {
            // 校正计费点，进入条目确认流程
            sentCount -= requiredCount;
            saveInt("fee_sms_sent", sentCount);
           
            setState(STATE_CONFIRM); 
        }
    }

    /**
     * 显示确认键文字
     */
    private void drawConfirmSoftkey(Graphics g) {
        // Reads "下一页" while more pages remain, the same test pointerPressed uses.
        String confirmStr = (pager == null || pageIndex >= pager.getPageCount()) ? "确定" : "下一页";

        if (swapSoftkeys) {
            g.drawString(confirmStr, screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            g.drawString(confirmStr, 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * 显示取消文字
     */
    private void drawCancelSoftkey(Graphics g) {
        if (swapSoftkeys) {
            g.drawString("取消", 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        } else {
            g.drawString("取消", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * 绘制文本
     */
    private void drawLines(Graphics g, String[] lines, int gap) {
        boolean hasPages = (pager != null && pager.getPageCount() > 1);
        // Paged text starts at y = 20; otherwise the block, lines*(h+gap)-gap tall, is centred
        // above the softkey row. Screen height 320, font height 20, gap 3, two lines: block 43, y
        // = (320-20-5-43)/2 = 126.
        int y = hasPages ? 20 : ((screenHeight - font.getHeight() - 5 - (lines.length * (font.getHeight() + gap) - gap)) >> 1);
        int x, anchor;

        // Several lines or pages are left-aligned at x = 10; a single line is centred.
        if (hasPages || pageLines.length > 1) {
            x = 10;
            anchor = Graphics.TOP | Graphics.LEFT;
        } else {
            x = screenWidth >> 1;
            anchor = Graphics.TOP | Graphics.HCENTER;
        }
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], x, y + i * (font.getHeight() + gap), anchor);
        }
    }

    /**
     * 将text中的包含的src字符串全部更换成字串des，返回字符串.
     */
    private static String replaceAll(String text, String src, String des) {
        // An empty src would match at every index without advancing, so text is returned
        // unchanged.
        if (src.length() == 0) {
            return text;
        }

        StringBuffer buffer = new StringBuffer(text.length());
        int i = 0, next;

        while (true) {
            next = text.indexOf(src, i);

            if (next == -1) {
                break;
            }
            buffer.append(text.substring(i, next));
            buffer.append(des);
            // Scanning resumes after each match, so matches never overlap: replacing "aa" in "aaa"
            // changes only the first two characters.
            i = next + src.length();
        }
        buffer.append(text.substring(i));

        return buffer.toString();
    }

    public static SmsConfirmCanvas create(int screenWidth, int screenHeight, int confirmKey, int cancelKey, boolean swapSoftkeys, Display display) {
        // Each call builds a new canvas and re-reads the saved count.
        instance = new SmsConfirmCanvas(screenWidth, screenHeight, confirmKey, cancelKey, swapSoftkeys, display);
        return instance;
    }

    /**
     * Writes value as a 4-byte big-endian int into the store named recordName, adding a record
     * when it is empty and overwriting record 1 otherwise; errors are printed and dropped, so the
     * value may not be stored.
     */
    public static void saveInt(String recordName, int value) {
        RecordStore recordStore = null;
        ByteArrayOutputStream buffer = null;
        DataOutputStream out;

        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            out.writeInt(value);
            byte[] array = buffer.toByteArray();
            
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(array, 0, array.length);
            } else {
                recordStore.setRecord(1, array, 0, array.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                try { 
                    buffer.close(); 
                } catch (IOException e) { e.printStackTrace(); }
            }
            if (recordStore != null) {
                try { 
                    recordStore.closeRecordStore(); 
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Opens the named store, creating it if needed, and reads record 1 as an int; an empty store
     * or any error gives 0, and finally still closes the store after the return.
     */
    public static int loadInt(String recordName) {
        RecordStore recordStore = null;
        ByteArrayInputStream buffer = null;
        DataInputStream in;

        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
            if (recordStore.getNumRecords() <= 0) {
                return 0;
            }
            buffer = new ByteArrayInputStream(recordStore.getRecord(1));
            in = new DataInputStream(buffer);
            return in.readInt();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (buffer != null) {
                try { 
                    buffer.close(); 
                } catch (IOException e) { e.printStackTrace(); }
            }
            if (recordStore != null) {
                try { 
                    recordStore.closeRecordStore(); 
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }
    
}
