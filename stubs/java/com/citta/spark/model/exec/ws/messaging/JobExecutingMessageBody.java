// Stand-in: maker's job message body.
package com.citta.spark.model.exec.ws.messaging;

import com.citta.spark.model.exec.JobVO;

public class JobExecutingMessageBody extends VersionedWebSocketMessageBody {
    private JobVO jobVO;

    public JobVO getJobVO() { return jobVO; }
}
