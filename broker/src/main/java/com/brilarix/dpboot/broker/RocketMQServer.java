package com.brilarix.dpboot.broker;

import com.alibaba.rocketmq.broker.BrokerController;
import com.alibaba.rocketmq.common.BrokerConfig;
import com.alibaba.rocketmq.common.MQVersion;
import com.alibaba.rocketmq.common.namesrv.NamesrvConfig;
import com.alibaba.rocketmq.namesrv.NamesrvController;
import com.alibaba.rocketmq.remoting.netty.NettyClientConfig;
import com.alibaba.rocketmq.remoting.netty.NettyServerConfig;
import com.alibaba.rocketmq.remoting.protocol.RemotingCommand;
import com.alibaba.rocketmq.store.config.MessageStoreConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

/**
 * Starts the real RocketMQ 3.2.6 server for the tests and the example: a name server on the given
 * port and one broker registered with it, in this JVM, both reached on 127.0.0.1 only (3.2.6 has no
 * setting for the address it listens on), with its store under a temporary folder. It is no part of
 * the library.
 */
public class RocketMQServer {

    private final String namesrvAddr;
    private final Path home;
    private final NamesrvController namesrv;
    private final BrokerController broker;

    public RocketMQServer(int port) throws Exception {
        namesrvAddr = "127.0.0.1:" + port;
        home = Files.createTempDirectory("rocketmq");
        // without it the broker registers no topic for its first 10 seconds
        System.setProperty(RemotingCommand.RemotingVersionKey, String.valueOf(MQVersion.CurrentVersion));

        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(home.resolve("kvConfig.json").toString());
        NettyServerConfig namesrvServer = new NettyServerConfig();
        namesrvServer.setListenPort(port);
        namesrv = new NamesrvController(namesrvConfig, namesrvServer);

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setBrokerIP2("127.0.0.1");
        brokerConfig.setNamesrvAddr(namesrvAddr);
        brokerConfig.setAutoCreateTopicEnable(true);
        // the broker listens on port + 1, its HA service on port + 2
        NettyServerConfig brokerServer = new NettyServerConfig();
        brokerServer.setListenPort(port + 1);
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(home.toString());
        storeConfig.setStorePathCommitLog(home.resolve("commitlog").toString());
        storeConfig.setHaListenPort(port + 2);
        broker = new BrokerController(brokerConfig, brokerServer, new NettyClientConfig(), storeConfig);
    }

    public void start() throws Exception {
        if (!namesrv.initialize() || !broker.initialize()) {
            throw new IllegalStateException("RocketMQ did not initialize under " + home);
        }
        namesrv.start();
        broker.start();
    }

    /**
     * Needs --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/jdk.internal.ref=ALL-UNNAMED
     * on Java 17, and takes some seconds.
     */
    public void shutdown() throws Exception {
        broker.shutdown();
        namesrv.shutdown();
        Files.walk(home).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }

    public String getNamesrvAddr() {
        return namesrvAddr;
    }

    /**
     * Keeps the server running until the process ends. The one argument is the name server's port.
     */
    public static void main(String[] args) throws Exception {
        RocketMQServer server = new RocketMQServer(args.length > 0 ? Integer.parseInt(args[0]) : 9876);
        server.start();
        System.out.println("RocketMQ name server at " + server.getNamesrvAddr());
        Thread.currentThread().join();
    }
}
