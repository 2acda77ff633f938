import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer{

	/** 媒体播放 */
	private Player player = null;
	/** 资源名称 */
	private String resourcePath = null;
	/** 是否正在播放 */
	private boolean playing = false;


	/** 音乐播放对象 */
	public MusicPlayer(String path){resourcePath = path;}

	/** 加载音乐 */
	public final void load(){
		try{
			/* 判断已经加载 */
			if(player!=null) return;
			/* 加载音乐 */
			player=Manager.createPlayer(getClass().getResourceAsStream(resourcePath),"audio/midi");
			player.realize();
			// A loop count of -1 repeats the music until it is stopped.
			player.setLoopCount(-1);
			player.prefetch();
		}catch(Exception e){
			// A player that failed to realize or prefetch is dropped, so the next load tries again.
			if(player!=null) player.close();
			player=null;
			System.out.println("load music error!");
		}
	}

	/** 关闭音乐 */
	public final void unload(){
		try{
			/* 判断是否已加载 */
			if(player!=null){
				player.stop();
				player.deallocate();
				player.close();
				player=null;
				playing=false;
				System.gc();
			}
		}catch(Exception e){
			System.out.println("close music error!");
		}
	}

	/** 播放音乐 */
	public final void play(){
		try{
			// The flag stops a second start. It is set once start has succeeded, so a play before
			// load, which throws inside the try and is only logged, blocks no later play.
			if(playing==false){
				player.start();
				playing=true;
			}
		}catch(Exception e){
			System.out.println("play error"+e);
		}
	}

	/** 停止播放 */
	public final void pause(){
		try{
			if(playing==true){
				playing=false;
				// Rewinding before stop makes the next play start from the beginning, so this acts
				// as a stop rather than a pause.
				player.setMediaTime(0);
				player.stop();
			}
		}catch(MediaException e){
			System.out.println("pause error"+e);
		}
	}

}
