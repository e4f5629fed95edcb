/**
 * Stand-in for the portal's PortalExecutorManager: one pool of daemon threads
 * for every caller, so it never keeps the host from ending.
 */

package as.asac.newsletter.host;

import com.liferay.petra.concurrent.NoticeableExecutorService;
import com.liferay.petra.concurrent.NoticeableThreadPoolExecutor;
import com.liferay.petra.concurrent.ThreadPoolHandlerAdapter;
import com.liferay.portal.kernel.util.NamedThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PortalExecutorManagerStandIn {

	public NoticeableExecutorService getPortalExecutor(String name) {
		return _noticeableExecutorService;
	}

	private final NoticeableExecutorService _noticeableExecutorService =
		new NoticeableThreadPoolExecutor(
			2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
			new NamedThreadFactory(
				PortalExecutorManagerStandIn.class.getName(),
				Thread.NORM_PRIORITY,
				PortalExecutorManagerStandIn.class.getClassLoader()),
			new ThreadPoolExecutor.AbortPolicy(),
			new ThreadPoolHandlerAdapter());

}
