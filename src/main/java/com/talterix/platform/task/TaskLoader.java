/*
 * Runs on its own thread to read task.xml from the platform home and turn each child of the root
 * into a scheduled task. Fields named enable, name, description and class, and a plan child
 * holding beginTime, closeTime, interval, weekday and repeatCount, are matched by name ignoring
 * case. Each enabled entry becomes a Plan, a Work instantiated by class name and a Task, and only
 * tasks whose plan is still valid are handed to TaskManager. A missing file ends the run quietly;
 * a document that cannot be read is logged and ends it.
 */
package com.talterix.platform.task;

import com.talterix.platform.Platform;
import com.talterix.platform.log.Log;
import com.talterix.platform.log.LogManager;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.NumberUtil;
import com.talterix.platform.util.StringUtil;

import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class TaskLoader extends Thread {

	public void run(){
		
		Log log = LogManager.getLog(TaskLoader.class);
		
		String path = Platform.getHome() + "task.xml";
		if (!FileUtil.isExist(path)){
			return;
		}
		
        SAXReader reader = new SAXReader();
        try {
        	// 禁止解析外部实体
        	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	// Also skips loading an external DTD, so a DOCTYPE that names one is not fetched while
        	// reading.
        	reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
        	// 解析器不支持时保持默认设置
        }
        Document document = null;
        try {
        	document = reader.read(path);
		} catch (DocumentException e) {
			log.error("读取【任务】配置文件失败！", e);
			// Nothing has been scheduled yet at this point, so a read failure loads no task at
			// all.
			return;
		}
        
        Element root = document.getRootElement();
        for (Iterator<Element> nodes = root.elementIterator() ; nodes.hasNext() ;){
        	Element node = nodes.next();
        	
            // Defaults to false, so an entry with no enable field is skipped entirely.
            boolean enable = false;
            String name = null;
            String description = null;
            String className = null;
            String beginTime = null;
            String closeTime = null;
            String interval = null;
            String weekday = null;
            int repeatCount = 0;

            for (Iterator<Element> fields = node.elementIterator() ; fields.hasNext() ;){
                Element field = fields.next();
                if (StringUtil.isSameIgnoreCase(field.getName(), "enable")){
                    enable = NumberUtil.parseBoolean(field.getTextTrim(), false);
                    if (!enable){
                        // Once enable is false the entry is dropped, so the remaining fields need
                        // not be read.
                        break;
                    }
                }
                if (StringUtil.isSameIgnoreCase(field.getName(), "name")){
                    name = field.getTextTrim();
                }
                if (StringUtil.isSameIgnoreCase(field.getName(), "description")){
                    description = field.getTextTrim();
                }
                if (StringUtil.isSameIgnoreCase(field.getName(), "class")){
                    className = field.getTextTrim();
                }
                if (StringUtil.isSameIgnoreCase(field.getName(), "plan")){
                    for (Iterator<Element> planFields = field.elementIterator() ; planFields.hasNext() ;){
                        Element planField = planFields.next();
                        if (StringUtil.isSameIgnoreCase(planField.getName(), "beginTime")){
                            beginTime = planField.getTextTrim();
                        }
                        if (StringUtil.isSameIgnoreCase(planField.getName(), "closeTime")){
                            closeTime = planField.getTextTrim();
                        }
                        if (StringUtil.isSameIgnoreCase(planField.getName(), "interval")){
                            interval = planField.getTextTrim();
                        }
                        if (StringUtil.isSameIgnoreCase(planField.getName(), "weekday")){
                            weekday = planField.getTextTrim();
                        }
                        if (StringUtil.isSameIgnoreCase(planField.getName(), "repeatCount")){
                            // A negative count is clamped to 0 by setRepeatCount, and 0 puts no
                            // limit on the number of runs.
                            repeatCount = NumberUtil.parseInt(planField.getTextTrim());
                        }
                    }
                }
            }
            
            if (enable){
	            try{
		            // The interval must hold six comma-separated numbers in the order year, month,
		            // day, hour, minute, second; for example "0,0,1,0,0,0" repeats daily. A wrong
		            // count of parts or an unparsable begin or close time throws
		            // IllegalArgumentException, logged below.
		            Plan plan = new Plan(beginTime, closeTime, interval);
		            plan.setWeekday(weekday);
		            plan.setRepeatCount(repeatCount);
		            
		            // Needs a class with an accessible no-argument constructor; a class that
		            // cannot be found, accessed or instantiated is logged below and the loop moves
		            // on to the next entry.
		            Work work = (Work)Class.forName(className).newInstance();
		            Task task = new Task(name, work, plan);
		            task.setDescription(description);
		            
		            // A one-shot plan whose begin time is already past, or a repeating plan
		            // already past its close time, is rejected here rather than queued.
		            if (task.isValid()){
		            	TaskManager.add(task);
		            	log.info("加载任务：" + name);
		            }
		            else{
		            	log.info("无效任务：" + name);
		            }
	            }
	            catch (IllegalArgumentException e){
	            	log.error("任务计划参数错误，类名称：" + className, e);
				} catch (ClassNotFoundException e) {
	            	log.error("计划任务类文件不存在，类名称：" + className, e);
				} catch (IllegalAccessException e) {
	            	log.error("计划任务类对象访问失败，类名称：" + className, e);
				} catch (InstantiationException e) {
	            	log.error("计划任务实例化对象失败，类名称：" + className, e);
				}
            }
        }
	}
	
}
