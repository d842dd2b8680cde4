<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- useradmin-group-list: groupInfo=<group>:<role> -->
<xsl:template match="/">
<xsl:for-each select="results/useradmin-groups/useradmin-group-info">
<xsl:text>groupInfo=</xsl:text><xsl:value-of select="name"/>:<xsl:value-of select="useradmin-roles/useradmin-role-info/name"/>
</xsl:for-each>
</xsl:template>
</xsl:stylesheet>
