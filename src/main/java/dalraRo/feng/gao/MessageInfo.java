/*
 * Carries one handler message: a command decoded from its integer value, plus either a text
 * payload or a File, with the other left null by the constructor used.
 */
package dalraRo.feng.gao;

import java.io.File;

public class MessageInfo {

	ECommand m_command;
	String m_info;
    File m_file;
    public MessageInfo( int cmd, String info)   
    {  
    	m_command = ECommand.getEnum(cmd);
    	m_info = info;
    	m_file = null;
    }  
    public MessageInfo( int cmd, File file)   
    {  
    	m_command = ECommand.getEnum(cmd);
    	m_info = null;
    	m_file = file;
    }

    public ECommand Command() { return m_command; }  
    public String Info() { return m_info; }
    public File LocalFile() { return m_file; }
}
