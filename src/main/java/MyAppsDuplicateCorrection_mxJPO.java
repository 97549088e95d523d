/*
 * Merges duplicate person records listed in a file of "email;trigram" lines. For each pair where
 * both persons exist, it moves the trigram person's user roles and tenant memberships to the email
 * person and marks matching invitations consumed. It then runs a Broadcast for the email user.
 * Each pair runs in its own transaction. A role the email user already holds under the same key is
 * deleted from the trigram user, while a membership on a tenant the email user already belongs to
 * is left as is. A read error returns 1 before any change; a failed pair is aborted and the loop
 * moves on to the next one.
 */
import com.dassault_systemes.i3dx.appsmodel.matrix.MQLException;
import com.dassault_systemes.i3dx.appsmodel.matrix.Matrix;
import com.dassault_systemes.i3dx.appsmodel.matrix.mql.factory.BusinessObjectFactory;
import com.dassault_systemes.i3dx.appsmodel.model.HasMembers;
import com.dassault_systemes.i3dx.appsmodel.model.Invitation;
import com.dassault_systemes.i3dx.appsmodel.model.Person;
import com.dassault_systemes.i3dx.appsmodel.model.util.HasMembersUtil;
import com.dassault_systemes.i3dx.appsmodel.model.util.InvitationUtil;
import com.dassault_systemes.i3dx.appsmodel.model.util.PersonUtil;
import com.dassault_systemes.i3dx.appsmodel.repository.FactoryRepository;
import com.dassault_systemes.i3dx.appsmodel.repository.UserRole;
import com.dassault_systemes.i3dx.appsservices.broadcast.Broadcast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyAppsDuplicateCorrection_mxJPO {

	private static final Logger logger = LoggerFactory.getLogger(MyAppsDuplicateCorrection_mxJPO.class);

	public int mxMain(Context context, String[] args) {

		// Exactly one argument, the path of the user file, is expected; otherwise it returns 1
		// without touching the database.
		if (args.length != 1) {
			return 1;
		}
		String userFileName = args[0];

		logger.debug("Begin Migration");
		Matrix matrix = new Matrix(context);
		// Keyed by email, so the processing order follows HashMap iteration rather than file
		// order.
		Map<String, String> trigramByEmail = new HashMap<>();
		try (InputStream inputStream = new FileInputStream(userFileName);
				InputStreamReader inputReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputReader)) {
			String line;
			logger.debug("reading file path : {}", userFileName);
			while ((line = bufferedReader.readLine()) != null) {
				if (line.split(";").length != 2) {
					logger.debug("skip line: does not contain 3 elements");
					continue;
				}
				// If an email appears on two lines, the later trigram overwrites the earlier one.
				trigramByEmail.put(line.split(";")[0], line.split(";")[1]);
				logger.debug("done creating trigramByEmail");
			}
		} catch (Exception e) {
			logger.debug("Exception", e);
			return 1;
		}

		int status = 0;
		for (Map.Entry<String, String> entry : trigramByEmail.entrySet()) {
			try {
				// Each pair gets its own transaction, so a failure on one pair leaves pairs
				// already committed intact.
				matrix.beginTransactionReadWrite();
				logger.debug("begin transaction read write for user {} - {}", entry.getKey(), entry.getValue());
				// keep
				String email = entry.getKey();
				// delete
				String trigram = entry.getValue();
				// get user
				Person trigramP = BusinessObjectFactory.getInstance()
						.getPerson(trigram);
				// get user
				Person emailP = BusinessObjectFactory.getInstance()
						.getPerson(email);
				// If either person is missing, the pair is aborted and skipped without changing
				// status.
				if (matrix.exists(trigramP) && matrix.exists(emailP)) {
					Map<String, UserRole> trigramUserRoleByCenv = FactoryRepository.getInstance()
							.getUserRoleRepository(matrix).getSingleUserRoles(trigram, "*");
					Map<String, UserRole> emailUserRoleByCenv = FactoryRepository.getInstance()
							.getUserRoleRepository(matrix).getSingleUserRoles(email, "*");

					// The two maps share a key space, so a key present in both means both persons
					// already hold a role there.
					for (Map.Entry<String, UserRole> entryURTrigram : trigramUserRoleByCenv.entrySet()) {
						// if email does not have the same user roll
						if (!emailUserRoleByCenv.containsKey(entryURTrigram.getKey())) {
							UserRole userRole = entryURTrigram.getValue();
							String currentName = userRole.getName();
							String updatedName = userRole.getRoleID() + "-" + email + "-"
									+ userRole.getComputingEnvironment();
							userRole.setName(updatedName);
							userRole.setUserID(email);
							FactoryRepository.getInstance().getUserRoleRepository(matrix).update(userRole);
							logger.debug("updated UR: {} to {}",currentName, updatedName);
						}
						// delete the trigram user roll
						else{
							// The email person already has a role under this key, so the trigram's
							// role is removed instead of moved.
							FactoryRepository.getInstance().getUserRoleRepository(matrix).delete(entryURTrigram.getValue());
							logger.debug("deleted UR: {}", entryURTrigram.getValue().getName());
						}
					}

					
					// update relation
					// Get all relation
					List<String> hasMembersFields = new ArrayList<>();
					hasMembersFields.add("CEnv User Role");
					hasMembersFields.add("CEnv User Visibility");
					hasMembersFields.add("CEnv User State");
					hasMembersFields.add("User Casual");

					List<String> computingEnvironmentFields = new ArrayList<>();
					computingEnvironmentFields.add("Environment Type");
					computingEnvironmentFields.add("Environment Name");
					// Memberships are keyed by computing environment name, using the role,
					// visibility, state and casual fields plus the environment type and name.
					Map<String,HasMembers> allTrigramMembershipsByCEnvName = HasMembersUtil.mapByComputingEnvironmentName(PersonUtil.getHasMembersRelations(matrix, trigramP, hasMembersFields, computingEnvironmentFields));
					Map<String,HasMembers> allEmailMembershipsByCEnvName = HasMembersUtil.mapByComputingEnvironmentName(PersonUtil.getHasMembersRelations(matrix, emailP, hasMembersFields, computingEnvironmentFields));
					logger.debug("fetching all relation on email and on trigram done");
					for (Map.Entry<String,HasMembers> hasMembersEntry : allTrigramMembershipsByCEnvName.entrySet()) {
						// A membership moves to the email person only for a tenant the email
						// person is not yet a member of; otherwise the trigram's membership stays
						// as it was.
						if (!allEmailMembershipsByCEnvName.keySet().contains(hasMembersEntry.getKey())){
							hasMembersEntry.getValue().setPerson(emailP);
							matrix.update(hasMembersEntry.getValue());
							logger.debug("update rel: {} from {} to {}", hasMembersEntry.getValue().getId(), trigram, email);
						}
					}
					
					// update invitation user
					allEmailMembershipsByCEnvName = HasMembersUtil.mapByComputingEnvironmentName(PersonUtil.getHasMembersRelations(matrix, emailP, hasMembersFields, computingEnvironmentFields));
					// The email memberships are fetched again so that memberships moved above
					// count both in the invitation check and in the broadcast tenant list.
					logger.debug("fetching all relation on email and on trigram AFTER UPDATE done");
					Set<Invitation> invitationNotifications = InvitationUtil.fetchAllInvitationsWithManager(matrix, trigram, false);
					for(Invitation invitationNotification : invitationNotifications){
						String envName = invitationNotification.getAction();
							// The invitation's action is used as the environment name; only
							// unconsumed invitations on a tenant where the email membership is
							// active are marked consumed.
							if(!invitationNotification.isConsumed() && allEmailMembershipsByCEnvName.keySet().contains(envName)) {
								if (allEmailMembershipsByCEnvName.get(envName).isActive()) {
									invitationNotification.setConsumed(true);
									matrix.update(invitationNotification);
									logger.debug("invitation Notification {} updated from pending to active",
											invitationNotification.getName());
								}
							} 
					}

					logger.debug("commit transaction read write for user {} - {}", entry.getKey(), entry.getValue());

					//broadcast
					try {
						// The broadcast writes under this directory, which mkdirs creates if
						// absent; join waits for the thread so the commit below happens only after
						// the broadcast ends.
						File logDir = new File("/mnt/log/myapps/");
						logDir.mkdirs();
						Set<String> userIds = new HashSet<>();
						userIds.add(email);
						Broadcast broadcast = new Broadcast(allEmailMembershipsByCEnvName.keySet(), userIds, logDir.getCanonicalPath());
						broadcast.start();
						broadcast.join();
					} catch (IOException | InterruptedException e) {
						logger.debug("broadcast failed for user {} -> abort and continue to the next user", email);
						// A broadcast failure aborts every change made for this pair but leaves
						// status at 0.
						matrix.abort();
						continue;
					}
				}else{
					logger.debug("line ignore: {} or {} does not exists in DB", email, trigram);
					matrix.abort();
					continue;
				}
				matrix.commit();	
			}
			catch (MatrixException | MQLException e) {
				// Any MatrixException or MQLException in the pair sets status to 1 and aborts the
				// transaction; a failure of the abort itself is only printed.
				logger.error("correction failed for user {} - {}", entry.getKey(), entry.getValue(), e);
				status = 1;
				try {
					matrix.abort();
				} catch (MatrixException e1) {
					e1.printStackTrace();
				}
			} 
		}
		// Returns 1 if any pair failed with a Matrix or MQL error, and 0 otherwise, including when
		// every line was skipped.
		return status;
	}
}
