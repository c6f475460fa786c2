/*
 * Sets up JPA persistence: a data source found by JNDI, a Hibernate entity manager factory that
 * scans the entity package, and a JPA transaction manager over that factory. Repositories in the
 * package of FwaAdmRepository are generated over this factory. Transactions are woven with AspectJ
 * rather than proxies. The database type given to Hibernate depends on the databaseType property.
 */
package fr.melveto.fwa.config;

import fr.melveto.fwa.entities.FwaAdm;
import fr.melveto.fwa.repositories.FwaAdmRepository;

import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.AdviceMode;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.lookup.JndiDataSourceLookup;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.Database;
import org.springframework.orm.jpa.vendor.HibernateJpaDialect;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement(mode = AdviceMode.ASPECTJ)
@EnableJpaRepositories(basePackageClasses = FwaAdmRepository.class)
public class JpaConfig {

    /**
     * Name given to the persistence unit that entityManagerFactory builds.
     */
    public static final String PERSISTENCE_UNIT_NAME = "pun-jpa";

    private static final String DB_ORACLE = "ORACLE";

    /**
     * Compared exactly and case-sensitively with ORACLE; any other value selects MySQL.
     */
    @Value("${databaseType}")
    private transient String dbType;

    @Bean
    public DataSource dataSource() {

        final JndiDataSourceLookup dsLookup = new JndiDataSourceLookup();

        // Resolves the container's JNDI name for the database; a missing binding makes the lookup
        // throw at startup.
        return dsLookup.getDataSource("java:/comp/env/jdbc/db");
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory() {

        final LocalContainerEntityManagerFactoryBean localContainerEntityManagerFactoryBean = new LocalContainerEntityManagerFactoryBean();

        localContainerEntityManagerFactoryBean.setPersistenceUnitName(PERSISTENCE_UNIT_NAME);
        localContainerEntityManagerFactoryBean.setPackagesToScan(new String[] { FwaAdm.class.getPackage().getName() });
        // Inside a @Configuration class this call returns the single dataSource bean, not a fresh
        // lookup.
        localContainerEntityManagerFactoryBean.setDataSource(dataSource());
        localContainerEntityManagerFactoryBean.setJpaDialect(new HibernateJpaDialect());

        final Properties jpaProperties = new Properties();
        // Lets Hibernate open a temporary session to load lazy associations after the transaction
        // has ended.
        jpaProperties.put("hibernate.enable_lazy_load_no_trans", true);

        localContainerEntityManagerFactoryBean.setJpaProperties(jpaProperties);

        final HibernateJpaVendorAdapter hibernateJpaVendorAdapter = new HibernateJpaVendorAdapter();
        // The schema is never created or altered from the entities, so the tables must already
        // exist.
        hibernateJpaVendorAdapter.setGenerateDdl(false);
        hibernateJpaVendorAdapter.setShowSql(false);
        if (DB_ORACLE.equals(dbType)) {
            hibernateJpaVendorAdapter.setDatabase(Database.ORACLE);
        } else {
            hibernateJpaVendorAdapter.setDatabase(Database.MYSQL);
        }

        localContainerEntityManagerFactoryBean.setJpaVendorAdapter(hibernateJpaVendorAdapter);

        return localContainerEntityManagerFactoryBean;
    }

    @Bean
    public JpaTransactionManager transactionManager() {

        // The call returns the container's singleton factory bean, so getObject gives the same
        // EntityManagerFactory that the repositories use.
        return new JpaTransactionManager(entityManagerFactory().getObject());
    }
}
