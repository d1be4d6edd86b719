/*
 * Gives each FTP-style command, and each status code such as cmd_update or cmd_failed, a fixed
 * integer. getValue turns a constant into its integer, and getEnum turns the integer back into the
 * constant, so a code can be passed as an int and decoded on the other side.
 */
package dalraRo.feng.gao;

public enum ECommand
{
	/**
	 * Each value equals the constant's position, from 0 to 32; any code added here also needs a
	 * matching case in getEnum.
	 */
	password(0),
	cd(1),
	chmod(2),
	close(3),
	del(4),
	dir(5),
	exit(6),
	get(7),
	help(8),
	lcd(9),
	lpwd(10),
	ls(11),
	mget(12),
	mkdir(13),
	mput(14),
	mv(15),
	open(16),
	put(17),
	pwd(18),
	quit(19),
	reget(20),
	ren(21),
	reput(22),
	rm(23),
	rmdir(24),
	homedir(25),
	cmd_update(26),
	cmd_update_wait(27),
	cmd_completed(28),
	cmd_fata_err(29),
	cmd_failed(30),
	cmd_lls(31),
	unknown(32);
	
	private final int m_value;
	
	private ECommand(int value)
	{
		m_value= value;
	}
	
	public int getValue()
	{
		return this.m_value;
	}
	
	/**
	 * Example: getEnum(13) returns mkdir and getEnum(-1) returns unknown.
	 */
	public static ECommand getEnum(int x)
	{
		ECommand nRet;
		switch(x)
		{
		case 0:
			nRet= ECommand.password;
			break;
		case 1:
			nRet= ECommand.cd;
			break;
		case 2:
			nRet= ECommand.chmod;
			break;
		case 3:
			nRet= ECommand.close;
			break;
		case 4:
			nRet= ECommand.del;
			break;
		case 5:
			nRet= ECommand.dir;
			break;
		case 6:
			nRet= ECommand.exit;
			break;
		case 7:
			nRet= ECommand.get;
			break;
		case 8:
			nRet= ECommand.help;
			break;
		case 9:
			nRet= ECommand.lcd;
			break;
		case 10:
			nRet= ECommand.lpwd;
			break;
		case 11:
			nRet= ECommand.ls;
			break;
		case 12:
			nRet= ECommand.mget;
			break;
		case 13:
			nRet= ECommand.mkdir;
			break;
		case 14:
			nRet= ECommand.mput;
			break;
		case 15:
			nRet= ECommand.mv;
			break;
		case 16:
			nRet= ECommand.open;
			break;
		case 17:
			nRet= ECommand.put;
			break;
		case 18:
			nRet= ECommand.pwd;
			break;
		case 19:
			nRet= ECommand.quit;
			break;
		case 20:
			nRet= ECommand.reget;
			break;
		case 21:
			nRet= ECommand.ren;
			break;
		case 22:
			nRet= ECommand.reput;
			break;
		case 23:
			nRet= ECommand.rm;
			break;
		case 24:
			nRet= ECommand.rmdir;
			break;
		case 25:
			nRet= ECommand.homedir;
			break;
		case 26:
			nRet= ECommand.cmd_update;
			break;
		case 27:
			nRet= ECommand.cmd_update_wait;
			break;
		case 28:
			nRet= ECommand.cmd_completed;
			break;
		case 29:
			nRet= ECommand.cmd_fata_err;
			break;
		case 30:
			nRet= ECommand.cmd_failed;
			break;
		case 31:
			nRet= ECommand.cmd_lls;
			break;
		// There is no case 32, so getEnum(32), unknown's own value, still lands here and returns
		// unknown.
		default:
			nRet= ECommand.unknown;
		}
		return nRet;
	}
}
