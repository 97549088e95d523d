/*
 * Command-line tool that logs in to Matrix with an admin login and password and calls
 * UserSynchro.synchronize for Person users. It synchronizes either the users given in the -users
 * list or every Person returned by a query over all names. Options are parsed into a map from
 * option name to value, then login and pwd are checked before connecting. Each user's outcome is
 * logged as 0, -1 or -2, matching usage(). The process exits 0 after a run or on help, and -1 on a
 * missing login or password or on any exception.
 */
import com.dassault_systemes.i3dx.appsservices.synchro.UserSynchro;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.db.MQLCommand;

public class OnPremiseSynchro
{
    private static final String format = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * SimpleDateFormat is not thread-safe; this shared instance is used only inside the
     * synchronized log method, so one thread formats at a time.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat(format);
    /**
     * Because .+ is greedy, the user group runs up to the last whitespace on the line, so a line
     * "Person user1 -" yields "user1".
     */
    private static final Pattern personPattern = Pattern.compile("^Person\\s*(?<user>.+)\\s.*$");

    public synchronized static void log(String value)
    {
        System.out.println("[" + df.format(Calendar.getInstance().getTime()) + "] OnPremiseSynchro - " + value);
    }

    public static void main(String[] args)
    {
        boolean verbose = false;
        // Any argument starting with '-' is an option, and group 1 is the rest of the argument,
        // for example "-login" gives "login".
        final Pattern optionPattern = Pattern.compile("^-(.*)$");
        final Map<String,String> arg_map = new HashMap<>();
        int i = 0;

        while(i < args.length)
        {
            final String arg = args[i];
            final Matcher m = optionPattern.matcher(arg);

            if(m.find())
            {
                final String name = m.group(1);

                if(name.equals("h") || name.equals("help") || name.equals("?"))
                {
                    // Help prints usage and exits 0 at once, ignoring any arguments after it.
                    log(usage());
                    System.exit(0);
                }
                else if(name.equals("v") || name.equals("verbose"))
                {
                    verbose = true;
                }
                else
                {
                    // Every other option takes the next argument as its value, even one that
                    // starts with '-'. An empty value is not stored, so the option is treated as
                    // absent, and a repeated option keeps its last value.
                    ++i;

                    if(i<args.length)
                    {
                        final String value = args[i];

                        if(value != null && !value.isEmpty())
                        {
                            arg_map.put(name, value);
                        }
                    }
                    else
                    {
                        log("Missing value for argument " + name);
                    }
                }

            }
            else
            {
                // Non-option arguments are only logged; parsing continues.
                log("Argument " + arg + " is not a valid command");
            }

            ++i;
        }

        final String login = arg_map.get("login");

        if(login != null && !login.isEmpty())
        {
            final String pwd = arg_map.get("pwd");

            if(pwd != null && !pwd.isEmpty())
            {
                final String users = arg_map.get("users");
                
                try
                {
                    log("Create Matrix context");
                    
                    // The user and password must be set before connect; any failure here reaches
                    // the catch and exits -1.
                    final Context context = new Context("");
                    
                    context.setUser(login);
                    context.setPassword(pwd);
                    context.setLocale(Locale.forLanguageTag("en-US"));
                    context.setRole("");
                    context.connect();
                    
                    if(users != null && !users.isEmpty())
                    {
                        log("Synchronizing given users " + users);
                        
                        // Each entry is trimmed, so "u1, u2" synchronizes "u1" and "u2".
                        final String[] split = users.split(",");
                            
                        for(String user : split)
                        {
                            user = user.trim();
                            
                            log("Synchronizing user " + user);
                            
                            // $1, $2 and $3 are filled from args_command in order: type Person,
                            // the given name, and "*". A non-empty result is taken to mean the
                            // user exists.
                            final String command = "temp query bus $1 $2 $3;";
                            final List<String> args_command = new ArrayList<>();
                            
                            args_command.add("Person");
                            args_command.add(user);
                            args_command.add("*");
                            
                            final MQLCommand mql = new MQLCommand();

                            mql.executeCommand(context, command, args_command);
                            
                            final String result = mql.getResult();
                            final String err = mql.getError();
                                            
                            if(err != null && ! err.isEmpty())
                            {
                                // An MQL error stops the whole run through the catch below, so the
                                // remaining users are not processed.
                                throw new Exception("MQL Error: " + err);
                            }
                            else if(result != null && ! result.isEmpty())
                            {
                                if(UserSynchro.synchronize(context, user))
                                {
                                    log(user + " 0 ok");
                                }
                                else
                                {
                                    log(user + " -1 synchro error");
                                }
                            }
                            else
                            {
                                log(user + " -2 user does not exist");
                            }
                        }
                        
                        log("DONE");
                    }
                    else
                    {
                        log("Synchronizing all users from database");
                        
                        final String command = "temp query bus $1 $2 $3;";
                        final List<String> args_command = new ArrayList<>();
                        
                        args_command.add("Person");
                        // A "*" name lists every Person, one result line each, which are parsed
                        // below.
                        args_command.add("*");
                        args_command.add("*");
                        
                        final MQLCommand mql = new MQLCommand();

                        mql.executeCommand(context, command, args_command);
                        
                        final String result = mql.getResult();
                        final String err = mql.getError();
                        
                        if(err != null && ! err.isEmpty())
                        {
                            throw new Exception("MQL Error: " + err);
                        }
                        else if(result != null && ! result.isEmpty())
                        {
                            // Each result line is matched with personPattern; lines that do not
                            // match are logged and skipped.
                            final String[] split = result.split("\\n");
                            
                            for(final String u : split)
                            {
                                final String line = u.trim();
                                
                                final Matcher matcher = personPattern.matcher(line);
                                
                                if(matcher.matches())
                                {
                                    final String user = matcher.group("user");
                                    
                                    log("Synchronizing user " + user);
                                    
                                    if(UserSynchro.synchronize(context, user))
                                    {
                                        log(user + " 0 ok");
                                    }
                                    else
                                    {
                                        log(user + " -1 synchro error");
                                    }
                                }
                                else
                                {
                                    log("cannot match line " + line);
                                }
                            }
                            
                            log("DONE");
                        }
                        else
                        {
                            // An empty result is treated as a failure and exits -1 through the
                            // catch.
                            throw new Exception("No users found");
                        }
                    }
                }
                catch(Exception e)
                {
                    // The stack trace goes to standard output, next to the log lines.
                    e.printStackTrace(System.out);
                    System.exit(-1);
                }
                
                // Exits 0 once the run finishes, even when some users logged -1 or -2.
                System.exit(0);
            }
            else
            {
                log("Argument -pwd is required");
                log(usage());
                System.exit(-1);
            }
        }
        else
        {
            log("Argument -login is required");
            log(usage());
            System.exit(-1);
        }
    }
    
    /**
     * Builds the help text logged for -h, -help or -?, and again when login or pwd is missing.
     */
    private static String usage()
    {
        final StringBuilder usage = new StringBuilder();

        usage.append("OnPremiseSynchro usage:\n");
        usage.append("Arguments\n");
        usage.append("---------\n");
        usage.append("  -login      : admin user login\n");
        usage.append("  -pwd        : admin user password\n");
        usage.append("  -users      : csv of users to synchronize\n");
        usage.append("  -(h|help|?) : display this help message\n");
        usage.append("\n");
        usage.append("Status codes\n");
        usage.append("------------\n");
        usage.append("For each user, a status is returned\n");
        usage.append("    0 : synchronization success\n");
        usage.append("   -1 : synchronization error\n");
        usage.append("   -2 : user does not exist\n");

        return usage.toString();
    }
}
