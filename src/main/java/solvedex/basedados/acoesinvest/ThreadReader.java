/*
 * Reads the connection one line at a time on its own thread and hands each line to
 * Fornecedor.processa. That method holds the Fornecedor's lock, so lines are handled one by one in
 * arrival order. Reading stops at end of stream or on an IOException, such as when conecta closes
 * this socket to reconnect.
 */
package solvedex.basedados.acoesinvest;

import java.io.BufferedReader;
import java.io.IOException;

public class ThreadReader implements Runnable
{
  private BufferedReader readMsgs = null;
  private Fornecedor fornecedor;

  public ThreadReader(Fornecedor fornecedor,BufferedReader reader)
  {
      readMsgs = reader;
      this.fornecedor = fornecedor;
  }

  public void run()
  {
    if(readMsgs!=null){
    int runThread = 1;
    while (runThread==1)
    {
      try
      {
        String data = readMsgs.readLine();
        if(data==null){
            runThread = 0;
        }else{
            fornecedor.processa(data);
        }
      }
      catch(IOException e)
      {
        runThread = 0;
        e.printStackTrace();
      }
    }
     System.out.println("perdeu conexao");
    }
  }
}
