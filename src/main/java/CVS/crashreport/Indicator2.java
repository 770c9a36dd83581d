package CVS.crashreport;

import com.jcraft.jsch.SftpProgressMonitor;

/**
 * Progress monitor of one SFTP file upload: passes the share of the file sent so far, in percent,
 * to the uploader.
 */
class Indicator2 implements SftpProgressMonitor {
   private final SftpUploader uploader;
   private long fileSize;
   private long transferred;

   Indicator2(SftpUploader uploader, String fileName, long fileSize) {
      this.uploader = uploader;
      this.fileSize = fileSize;
   }

   @Override
   public void init(int op, String src, String dest, long max) {
      this.transferred = 0;
      // The size that JSch reports wins over the one given, when it knows it.
      if (max > 0) {
         this.fileSize = max;
      }
      this.uploader.reportProgress(0);
   }

   @Override
   public boolean count(long count) {
      this.transferred += count;
      this.uploader.reportProgress(this.fileSize > 0 ? (int) Math.min(100, this.transferred * 100 / this.fileSize) : -1);
      return true;
   }

   @Override
   public void end() {
      this.uploader.reportProgress(100);
   }
}
