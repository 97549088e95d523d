package com.dassault_systemes.i3dx.appsservices.synchro;

import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.model.HasMembers;
import com.dassault_systemes.i3dx.appsmodel.model.Person;
import com.dassault_systemes.i3dx.appsmodel.model.Service;
import com.dassault_systemes.i3dx.appsmodel.model.util.PersonUtil;
import com.dassault_systemes.i3dx.appsmodel.model.util.ServiceUtil;
import com.dassault_systemes.i3dx.appsservices.url.URLServices;
import com.dassault_systemes.i3dx.appsservices.util.HashUtil;
import com.dassault_systemes.i3dx.requester.core.HTTPRequester;
import com.matrixone.apps.domain.util.FrameworkException;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonObject;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pushes a user's memberships to the services of their computing environments.
 */
public final class UserSynchro {

	private static final Logger logger = LoggerFactory.getLogger(UserSynchro.class);

	private UserSynchro() {
	}

	/** Synchronizes the user on every computing environment they are a member of. */
	public static boolean synchronize(Context context, String user) throws MQLException, FrameworkException {
		return synchronize(context, user, null);
	}

	/**
	 * For each membership of the user (on the given computing environments, all when null), POSTs
	 * {"platform","user","role","state"} to each service that has a synchro URI and a URL; false when the person is
	 * missing or a service did not answer 2xx.
	 */
	public static boolean synchronize(Context context, String user, Set<String> computingEnvironments)
			throws MQLException, FrameworkException {
		Matrix matrix = new Matrix(context);
		Person person = new Person(user);
		if (!matrix.exists(person)) {
			logger.warn("Person {} does not exist", user);
			return false;
		}
		boolean success = true;
		HTTPRequester requester = new HTTPRequester();
		for (HasMembers member : PersonUtil.getHasMembersRelations(matrix, person, null, List.of())) {
			String platform = member.getComputingEnvironment().getName();
			if (computingEnvironments != null && !computingEnvironments.contains(platform)) {
				continue;
			}
			JsonObject body = Json.createObjectBuilder().add("platform", platform).add("user", user)
					.add("role", member.getAttribute(HasMembers.ROLE)).add("state", member.getAttribute(HasMembers.STATE)).build();
			for (Service service : ServiceUtil.fetchAllServices(matrix, platform, Set.of(Service.URL, Service.SYNCHRO_URI, Service.KEY))) {
				String url = URLServices.getURL(context, service);
				if (service.getSynchroUri().isEmpty() || url.isEmpty()) {
					continue;
				}
				try {
					if (!requester.postJson(URLServices.resolve(url, service.getSynchroUri()), body, "X-3DCOMPASS",
							HashUtil.synchroSecurity(platform)).isSuccess()) {
						success = false;
					}
				} catch (IOException e) {
					logger.error("Synchro of {} on {} failed : {}", user, service, e.getMessage());
					success = false;
				}
			}
		}
		return success;
	}
}
